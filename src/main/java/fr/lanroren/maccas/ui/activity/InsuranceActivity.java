/*
 * Shows the user's insurance contracts, lets them save a car and a home contract number, and opens
 * the dialer for three help lines. The contract list comes from a cache when it is present and not
 * expired; otherwise a task fetches it and hands the result to populateValues. The two saved
 * numbers live in a private SharedPreferences file as longs and are read back into their fields by
 * initValues. The soft keyboard controls the save buttons: they work only while it is open.
 * Dialing goes through a CALL_PHONE permission check, and the number to dial is kept in a static
 * field while the request is pending.
 */
package fr.lanroren.maccas.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Insurance;
import fr.lanroren.maccas.ui.callback.InsuranceTaskCallback;
import fr.lanroren.maccas.util.FireBaseUtils;

import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class InsuranceActivity extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = "InsuranceActivity";

    /**
     * Request code passed to EasyPermissions and returned in the permission callbacks.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE = 1;

    /**
     * Set just before phoneCall so that onPermissionsGranted can dial the same number once the
     * permission request returns.
     */
    private static String phoneNumber;

    /**
     * Fetch started by initValues when there is no usable cache; releaseObjects cancels it on back
     * or destroy.
     */
    private InsuranceTaskCallback insuranceTaskCallback;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the last toast shown, so releaseObjects can cancel it when the screen goes away.
     */
    private Toast toast;

    private TextView myContractsIdcpa;
    private TextView myContractsIdcpm;
    private TextView myContractsIdcpn;

    private TextView myContractIdcpNoContract;
    private ProgressBar progressBar;

    private ConstraintLayout constraintLayoutIdcpa;
    private ConstraintLayout constraintLayoutIdcpm;
    private ConstraintLayout constraintLayoutIdcpn;

    private ImageButton myContractsImageButton;

    private ImageButton carImageButton;
    private EditText carContractNumberEditText;
    private Button carButtonSave;

    private ImageButton homeImageButton;
    private EditText homeContractNumberEditText;
    private Button homeButtonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        setSupportActionBar(findViewById(R.id.toolbar));
        TextView toolbarTitle = findViewById(R.id.app_bar_title_activity);
        toolbarTitle.setText(getString(R.string.title_activity_insurance));
        initViews();
        initListeners();
        initValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_ASSURANCES);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseObjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseObjects();
    }

    @Override
    public void onClick(View view) {
        // The save buttons only reach this method while the keyboard is open, because the
        // visibility listeners set and clear their click listener.
        switch (view.getId()) {
            case R.id.insurance_car_contract_button:
                saveCarContractNumber();
                hideKeyboard();
                break;
            case R.id.insurance_car_image_button:
                phoneNumber = getString(R.string.insurance_car_phone_number);
                phoneCall(phoneNumber);
                break;
            case R.id.insurance_home_contract_button:
                saveHomeContractNumber();
                hideKeyboard();
                break;
            case R.id.insurance_home_image_button:
                phoneNumber = getString(R.string.insurance_home_phone_number);
                phoneCall(phoneNumber);
                break;
            case R.id.insurance_my_contracts_image_button:
                phoneNumber = getString(R.string.insurance_my_contract_idcp_phone_number);
                phoneCall(phoneNumber);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // NEXT saves the car number and returns false, which leaves the default action to move
        // focus on; DONE saves the home number, hides the keyboard and consumes the event.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            saveCarContractNumber();
        }
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveHomeContractNumber();
            hideKeyboard();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // This dials phoneNumber as it was when the request began; after a process restart it is
        // gone and nothing is dialled.
        if (phoneNumber != null) {
            startActivity(getCallPhoneIntent(phoneNumber));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A simple refusal does nothing; only when the user has refused for good does a dialog
        // point them to the app settings.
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

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        myContractIdcpNoContract = findViewById(R.id.insurance_my_contract_idcp_no_contract);
        constraintLayoutIdcpa = findViewById(R.id.insurance_my_contract_idcpa_constraint_layout);
        myContractsIdcpa = findViewById(R.id.insurance_my_contract_idcpa);
        constraintLayoutIdcpm = findViewById(R.id.insurance_my_contract_idcpm_constraint_layout);
        myContractsIdcpm = findViewById(R.id.insurance_my_contract_idcpm);
        constraintLayoutIdcpn = findViewById(R.id.insurance_my_contract_idcpn_constraint_layout);
        myContractsIdcpn = findViewById(R.id.insurance_my_contract_idcpn);
        myContractsImageButton = findViewById(R.id.insurance_my_contracts_image_button);
        carImageButton = findViewById(R.id.insurance_car_image_button);
        carContractNumberEditText = findViewById(R.id.insurance_car_contract_number);
        carButtonSave = findViewById(R.id.insurance_car_contract_button);
        homeImageButton = findViewById(R.id.insurance_home_image_button);
        homeContractNumberEditText = findViewById(R.id.insurance_home_contract_number);
        homeButtonSave = findViewById(R.id.insurance_home_contract_button);
    }

    private void initListeners() {
        myContractsImageButton.setOnClickListener(this);
        carImageButton.setOnClickListener(this);
        carContractNumberEditText.setOnClickListener(this);
        carContractNumberEditText.setOnEditorActionListener(this);
        // Two listeners are registered, one per field, and each keyboard change calls both, so
        // both fields and buttons are dimmed or lit together.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // Open: the field is brighter and the save button is full opacity and clickable.
                // Closed: both dim to 0.5, the field loses focus and the button stops taking
                // clicks.
                if (isOpen) {
                    carContractNumberEditText.setAlpha(0.8f);
                    carButtonSave.setAlpha(1);
                    carButtonSave.setOnClickListener(InsuranceActivity.this);
                } else {
                    carContractNumberEditText.setAlpha(0.5f);
                    carContractNumberEditText.clearFocus();
                    carButtonSave.setAlpha(0.5f);
                    carButtonSave.setOnClickListener(null);
                }
            }
        });
        homeImageButton.setOnClickListener(this);
        homeContractNumberEditText.setOnClickListener(this);
        homeContractNumberEditText.setOnEditorActionListener(this);
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    homeContractNumberEditText.setAlpha(0.8f);
                    homeButtonSave.setAlpha(1);
                    homeButtonSave.setOnClickListener(InsuranceActivity.this);
                } else {
                    homeContractNumberEditText.setAlpha(0.5f);
                    homeContractNumberEditText.clearFocus();
                    homeButtonSave.setAlpha(0.5f);
                    homeButtonSave.setOnClickListener(null);
                    // Closing the keyboard reloads the contract list and the saved numbers, so
                    // text typed but not saved is replaced by the stored value, or cleared if none
                    // is stored.
                    initValues();
                }
            }
        });
    }

    private void initValues() {
        // A list that is null or expired triggers a fresh fetch; otherwise the cached list fills
        // the contract views at once.
        List<Insurance> insuranceList = Insurance.getCacheFromSharedPreferences(getApplicationContext());
        if (insuranceList == null || Insurance.hasCacheExpired(getApplicationContext())) {
            insuranceTaskCallback = new InsuranceTaskCallback(this);
            insuranceTaskCallback.execute();
        } else {
            populateValues(insuranceList);
        }
        // A stored value of 0 or a missing key leaves the field empty. Because the number is
        // stored as a long, saving "00123" later shows "123".
        sharedPreferences = getSharedPreferences(getString(R.string.insurance_file_key), Context.MODE_PRIVATE);
        long carNumberProperty = sharedPreferences.getLong(getString(R.string.insurance_car_contract_number), 0);
        if (carNumberProperty > 0) {
            carContractNumberEditText.setText(String.valueOf(carNumberProperty));
        } else {
            carContractNumberEditText.setText(null);
        }
        long homeNumberProperty = sharedPreferences.getLong(getString(R.string.insurance_home_contract_number), 0);
        if (homeNumberProperty > 0) {
            homeContractNumberEditText.setText(String.valueOf(homeNumberProperty));
        } else {
            homeContractNumberEditText.setText(null);
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getCurrentFocus().clearFocus();
        }
    }

    private void saveCarContractNumber() {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // An empty field removes the stored key; any other text must parse as a long, and
        // Long.valueOf throws NumberFormatException if it does not.
        if (!carContractNumberEditText.getText().toString().isEmpty() && carContractNumberEditText.getText().toString().length() != 0) {
            long carNumberPropertyValue = Long.valueOf(carContractNumberEditText.getText().toString());
            sharedPreferencesEditor.putLong(getString(R.string.insurance_car_contract_number), carNumberPropertyValue);
            toast = Toast.makeText(getApplicationContext(), getString(R.string.insurance_car_number_saved), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            sharedPreferencesEditor.remove(getString(R.string.insurance_car_contract_number));
        }
        // apply writes the change to disk in the background and does not report failure.
        sharedPreferencesEditor.apply();
    }

    private void saveHomeContractNumber() {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Same rules as saveCarContractNumber, for the home key and its own toast.
        if (!homeContractNumberEditText.getText().toString().isEmpty() && homeContractNumberEditText.getText().toString().length() != 0) {
            long homeNumberPropertyValue = Long.valueOf(homeContractNumberEditText.getText().toString());
            sharedPreferencesEditor.putLong(getString(R.string.insurance_home_contract_number), homeNumberPropertyValue);
            toast = Toast.makeText(getApplicationContext(), getString(R.string.insurance_home_number_saved), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            sharedPreferencesEditor.remove(getString(R.string.insurance_home_contract_number));
        }
        sharedPreferencesEditor.apply();
    }

    private void phoneCall(String phoneNumber) {
        String[] perms = {Manifest.permission.CALL_PHONE};
        // With the permission already held the dialer opens at once; otherwise the request runs
        // and onPermissionsGranted dials once the user agrees.
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivity(getCallPhoneIntent(phoneNumber));
        } else {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, REQUEST_PERMISSION_CALL_PHONE, perms)
                            .setRationale(R.string.rationale_ask)
                            .setPositiveButtonText(R.string.rationale_ask_ok)
                            .setNegativeButtonText(R.string.rationale_ask_cancel)
                            .build());
        }
    }

    private Intent getCallPhoneIntent(String phoneNumber) {
        // A trimmed number under 10 characters only shows a warning; the intent is still built and
        // the dialer still opens with it.
        if (phoneNumber != null && phoneNumber.trim().length() < 10) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.warning_phone_number), Toast.LENGTH_LONG);
            toast.show();
        }
        Uri uri = Uri.parse("tel:" + phoneNumber.trim());
        // ACTION_DIAL opens the dialer with the number filled in and lets the user place the call.
        return new Intent(Intent.ACTION_DIAL, uri);
    }

    private void releaseObjects() {
        // Called from both onBackPressed and onDestroy, so a fetch still running and a toast still
        // showing both stop when the screen closes.
        if (insuranceTaskCallback != null) {
            insuranceTaskCallback.cancel(true);
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    public void populateValues(List<Insurance> insuranceList) {
        // A null or empty list shows the no-contract text straight away.
        if (insuranceList == null || insuranceList.isEmpty()) {
            myContractIdcpNoContract.setVisibility(View.VISIBLE);
        } else {
            for (Insurance insurance : insuranceList) {
                String contractName = insurance.getContractName();
                if (contractName != null) {
                    // Names are matched after trimming, so " IDCP A " fills the first block. Any
                    // name other than the three labels is skipped, and a later entry with the same
                    // label overwrites the earlier number.
                    switch (contractName.trim()) {
                        case "IDCP A":
                            myContractsIdcpa.setText(insurance.getContractNumber());
                            constraintLayoutIdcpa.setVisibility(View.VISIBLE);
                            break;
                        case "IDCP M":
                            myContractsIdcpm.setText(insurance.getContractNumber());
                            constraintLayoutIdcpm.setVisibility(View.VISIBLE);
                            break;
                        case "IDCP N":
                            myContractsIdcpn.setText(insurance.getContractNumber());
                            constraintLayoutIdcpn.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            // The no-contract text appears only if no block became visible in the loop, for
            // example when every entry had a null or unknown name.
            if (constraintLayoutIdcpa.getVisibility() == View.GONE
                    && constraintLayoutIdcpm.getVisibility() == View.GONE
                    && constraintLayoutIdcpn.getVisibility() == View.GONE) {
                myContractIdcpNoContract.setVisibility(View.VISIBLE);
            }
        }
        // The progress bar is hidden in both branches, whether or not any contract was found.
        progressBar.setVisibility(View.GONE);
    }

}
