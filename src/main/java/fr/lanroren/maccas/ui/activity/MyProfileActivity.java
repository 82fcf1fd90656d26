/*
 * Shows the stored user's profile, lets them change their e-mail address, and downloads and opens
 * their attestation PDF. onCreate looks up the views, fills them and makes this activity the one
 * click listener, so onClick dispatches by view id. Tapping the refresh icon first checks storage
 * write permission through EasyPermissions, then starts AttestationActivService and spins the
 * icon. The service's result comes back as a broadcast to the inner receiver, which is registered
 * only between onResume and onPause. The attestationActiv field is reloaded from shared
 * preferences on create and after each successful download, and the show button reads it.
 */
package fr.lanroren.maccas.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.AttestationActiv;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.service.AttestationActivService;
import fr.lanroren.maccas.ui.callback.EmailTaskCallback;
import fr.lanroren.maccas.util.FireBaseUtils;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MyProfileActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request code given to EasyPermissions; the granted and denied callbacks receive it but do
     * not check it, so any grant starts the download.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 1021;
    private static final String TAG = "MyProfileActivity";

    private TextView userInitials;
    public TextView userEmail = null;
    private TextView userName = null;
    private ImageButton editEmailButton = null;
    private Button saveUserEmail = null;
    private ImageView attestationActualize;
    private ProgressBar progressBar;
    /**
     * Cached attestation record; null until read from preferences or when none is stored, in which
     * case the show button only raises a warning toast.
     */
    private AttestationActiv attestationActiv = null;
    /**
     * Holds the latest toast so releaseObjects can cancel it when leaving; each new toast
     * overwrites it, so only the most recent one is cancelled.
     */
    private Toast toast;
    /**
     * Kept so a pending e-mail update can be cancelled when the screen is left.
     */
    private EmailTaskCallback emailTaskCallback;
    /**
     * Created once in onCreate and reused for every register and unregister pair across resume
     * cycles.
     */
    private AttestationBroadcastReceiver attestationBroadcastReceiver;

    public User user = null;

    private EditText userEmailEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_profile);

        // window title
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolBarTitle = findViewById(R.id.app_bar_title_activity);
        toolBarTitle.setText(getString(R.string.title_activity_my_profile));

        //set up attestation download receiver
        attestationBroadcastReceiver = new AttestationBroadcastReceiver();

        // Order matters: initValues and initListeners use the views that initViews looks up, and
        // would hit null fields otherwise.
        initViews();
        initValues();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_PROFIL);

        // Filters on the success action only; the receiver reads the 'success' extra itself to
        // tell a good download from a failed one.
        IntentFilter intentFilter = new IntentFilter(AttestationBroadcastReceiver.ACTION_SUCCESS);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Each registration here is matched by the unregisterReceiver in onPause; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(attestationBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(attestationBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, the pending e-mail task and toast are cancelled and the
        // touch block is lifted; onDestroy runs releaseObjects as well.
        super.onBackPressed();
        releaseObjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseObjects();
    }

    //region display keyboard
    private void showKeyboardInEditText(Context context, final EditText editText) {
        final InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setSelection(editText.getText().length());
                editText.requestFocus();
                inputMgr.showSoftInput(editText, 0);
            }
        }, 5);
    }
    //endregion

    //region EVENTS
    @Override
    public void onClick(View view) {
        // One listener serves four views, matched by id; any other id falls through and does
        // nothing.
        switch (view.getId()) {

            case R.id.my_profile_attestation_actualize:
                // The download is only started once external storage write access is held;
                // otherwise the result of the request arrives in onPermissionsGranted or
                // onPermissionsDenied.
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(MyProfileActivity.this, perms)) {
                    startAttestationActivService();
                } else {
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_PERMISSION_STORAGE, perms)
                            .setRationale(R.string.rationale_ask)
                            .setPositiveButtonText(R.string.rationale_ask_ok)
                            .setNegativeButtonText(R.string.rationale_ask_cancel)
                            .build());
                }
                break;

            case R.id.my_profile_email:
                // Swaps the read-only address and pencil button for the editable field and save
                // button; the save case reverses this swap.
                userEmail.setVisibility(View.INVISIBLE);
                editEmailButton.setVisibility(View.INVISIBLE);
                userEmailEdit.setVisibility(View.VISIBLE);
                userEmailEdit.setSelection(userEmailEdit.getText().length());
                userEmailEdit.requestFocus();
                showKeyboardInEditText(MyProfileActivity.this, userEmailEdit);
                saveUserEmail.setVisibility(View.VISIBLE);
                break;

            case R.id.my_profile_save_user_email:
                // The swap back happens whatever setUserEmail decides; on an invalid address the
                // previous text stays shown and a toast explains the error.
                userEmail.setVisibility(View.VISIBLE);
                editEmailButton.setVisibility(View.VISIBLE);
                userEmailEdit.setVisibility(View.GONE);
                saveUserEmail.setVisibility(View.GONE);
                setUserEmail();
                break;

            case R.id.my_profile_show_my_attestation:
                // With no stored record, or a record missing either value, the same warning toast
                // is shown.
                if (attestationActiv != null) {
                    // Both are set once a download is saved; without a file path there is nothing
                    // to show.
                    if (attestationActiv.getFilePath() != null && attestationActiv.getLastUpdate() != null) {
                        showMyAttestation();
                    } else {
                        toast = Toast.makeText(getApplicationContext(), getString(R.string.warning_showing_attestation), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }else {
                    toast = Toast.makeText(getApplicationContext(), getString(R.string.warning_showing_attestation), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reached after the user grants storage access from the request made in onClick.
        startAttestationActivService();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog is offered only when the user chose never to be asked again; a plain
        // denial does nothing, and tapping the icon again asks once more.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permissions_required)
                    .setRationale(R.string.rationale_ask_again)
                    .setPositiveButton(R.string.rationale_ask_ok)
                    .setNegativeButton(R.string.rationale_ask_cancel)
                    .build()
                    .show();
        }
    }
    //endregion

    //region INITIALIZE DATA FROM XML
    private void initViews() {
        userInitials = findViewById(R.id.my_profile_initials);
        userName = findViewById(R.id.my_profile_user_name);
        userEmail = findViewById(R.id.my_profile_user_email);
        userEmailEdit = findViewById(R.id.my_profile_user_email_edit);
        editEmailButton = findViewById(R.id.my_profile_email);
        saveUserEmail = findViewById(R.id.my_profile_save_user_email);
        attestationActualize = findViewById(R.id.my_profile_attestation_actualize);
        progressBar = findViewById(R.id.progressBar);
    }

    private void initValues() {
        // May return null when no user is stored, in which case the text views keep their layout
        // defaults.
        user = User.getFromSharedPreferences(this.getApplicationContext());
        if (user != null) {
            userInitials.setText(user.getInitials());
            // The full name comes from the User's toString, and the same address seeds both the
            // label and the edit field, so editing starts from the current value.
            userName.setText(user.toString());
            userEmail.setText(user.getEmail());
            userEmailEdit.setText(user.getEmail());
        }
        //Set attestation
        bindDataAttestationActiv();
    }

    private void initListeners() {
        editEmailButton.setOnClickListener(this);
        saveUserEmail.setOnClickListener(this);
        attestationActualize.setOnClickListener(this);
        // The show button has no field and is wired directly by id.
        findViewById(R.id.my_profile_show_my_attestation).setOnClickListener(this);
    }
    //endregion

    //region BUSINESS
    private void setUserEmail() {
        final String email = userEmailEdit.getText().toString();
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // A new task is created for each valid save; the field keeps only the latest, and that
            // is the one releaseObjects cancels.
            emailTaskCallback = new EmailTaskCallback(this);
            emailTaskCallback.execute(email);
        } else {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    //endregion

    //region ATTESTATION
    public class AttestationBroadcastReceiver extends BroadcastReceiver {
        /**
         * Failed downloads are broadcast under this same action too, since the outcome is carried
         * in the 'success' extra.
         */
        public static final String ACTION_SUCCESS = "fr.lanroren.maccas.intent.action.SUCCESS";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing 'success' extra counts as failure; either way the spinning icon is
            // stopped.
            Boolean success = intent.getBooleanExtra("success", false);
            Log.d(TAG, "onReceive: success " + success);
            if (success) {
                // Reloads the record saved by the download, so the last-download label and the
                // show button see the new file.
                bindDataAttestationActiv();
                stopAttestationActualizeAnimation();
                toast = Toast.makeText(getApplicationContext(), getString(R.string.my_profile_download_of_certificate_complete), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                stopAttestationActualizeAnimation();
                toast = Toast.makeText(getApplicationContext(), getString(R.string.error_downloading_attestation), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    private void startAttestationActivService() {
        // The icon keeps spinning until the receiver gets a result and stops it.
        startService(new Intent(MyProfileActivity.this, AttestationActivService.class));
        startAttestationActualizeAnimation();
    }

    public void bindDataAttestationActiv() {
        // Replaces the cached record even when the stored one is null, which makes the show button
        // warn; the label is only updated when a record exists.
        attestationActiv = AttestationActiv.getFromSharedPreferences(this.getApplicationContext());

        if (attestationActiv != null) {
            String lastUpdate = attestationActiv.getLastUpdate();
            TextView lastDownloadTextView = findViewById(R.id.my_profile_last_download);
            // A null or empty date falls back to the 'unknown' text; otherwise the date is
            // inserted into the formatted string.
            lastDownloadTextView.setText(!TextUtils.isEmpty(lastUpdate)
                    ? getString(R.string.my_profile_last_download, lastUpdate)
                    : getString(R.string.my_profile_last_download_unknown));
        }
    }

    public void startAttestationActualizeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.my_profile_attestation_actualize_animation);
        // Loops forever at 600 ms per turn until stopAttestationActualizeAnimation clears it.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(600);
        attestationActualize.startAnimation(animation);
    }

    public void stopAttestationActualizeAnimation() {
        attestationActualize.clearAnimation();
    }

    private void showMyAttestation() {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Uri uri = Uri.fromFile(new File(attestationActiv.getFilePath()));
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri, "application/pdf");
            target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            // When no installed app can view PDFs, the file is rendered in-app instead;
            // PdfActivity reads the path from shared preferences itself, so nothing is passed in
            // the intent.
            startActivity(new Intent(this, PdfActivity.class));
        }
    }

    //endregion

    //region PROGRESS BAR
    public void showProgressBar() {
        // While the bar shows, the whole window ignores touches; hideProgressBar must run to make
        // the screen usable again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }
    //endregion

    //region DESTROY
    private void releaseObjects() {
        // Null when no e-mail save was started.
        if (emailTaskCallback != null) {
            emailTaskCallback.cancel(true);
        }

        if (toast != null) {
            toast.cancel();
        }

        // Also clears the touch-blocking window flag, in case the screen is left while the bar is
        // showing.
        hideProgressBar();
    }
    //endregion

}
