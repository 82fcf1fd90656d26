package fr.lanroren.maccas.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.ui.callback.UserLoginTaskCallback;
import fr.lanroren.maccas.ui.components.UserLoginFingerprintManager;

/**
 * The login activity.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, UserLoginFingerprintManager.Callback {

    /**
     * The tag for logging.
     */
    private static final String TAG = "LoginActivity";

    /**
     * The NIA input field.
     */
    public EditText NIA;

    /**
     * The password input field.
     */
    public EditText password;

    /**
     * The password input field value.
     */
    private String passwordValue;

    /**
     * The progress bar.
     */
    private View progressBar;

    /**
     * The activity's scroll view.
     */
    private View scrollView;

    /**
     * The user login task.
     */
    public UserLoginTaskCallback userLoginTaskCallback = null;

    /**
     * Toast message shown for fingerprint events.
     */
    private Toast toast;

    /**
     * The user to use for authentication.
     */
    private User user = null;

    /**
     * The fingerprint listening, cancelled when the activity is released.
     */
    private UserLoginFingerprintManager userLoginFingerprintManager;

    /**
     * Method called when the activity is created.
     *
     * @param savedInstanceState Saved state of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its fields, and initListeners relies on
        // the fields initViews assigns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initViews();
        initValues();
        initListeners();

        // FingerprintManager exists only from API 23, so older devices skip fingerprint login and
        // keep the form only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // activate fingerprint manager
            initFingerprintManager();
        }
    }

    /**
     * Method called on back pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both back press and destruction release the task and toast; a second release just
        // cancels them again.
        releaseObjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseObjects();
    }

    /**
     * Initializes the views.
     */
    private void initViews() {
        NIA = findViewById(R.id.number_nia);
        password = findViewById(R.id.password);

        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrollView);
    }

    /**
     * Initializes the values.
     */
    private void initValues() {
    }

    /**
     * Initializes the listeners.
     */
    private void initListeners() {
        password.setOnEditorActionListener(this);

        findViewById(R.id.login_forgotten_password).setOnClickListener(this);
        findViewById(R.id.login_help).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     *
     * @param v The clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forgotten_password:
                Intent intentHelpForgottenPassword = new Intent(this, HelpPasswordForgottenActivity.class);
                startActivity(intentHelpForgottenPassword);
                break;
            case R.id.login_help:
                Intent intentHelp = new Intent(this, HelpActivity.class);
                startActivity(intentHelp);
                break;
            case R.id.login_button:
                passwordValue = password.getText().toString();
                attemptLogin();
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param v        The clicked view.
     * @param actionId Tells how the action key has influenced the action.
     * @param event    The action event.
     * @return True if the action was processed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the action id defined in resources or IME_NULL (a hardware Enter key) submits the
        // form; any other action is left to the default handling by returning false.
        if (actionId == getResources().getInteger(R.integer.activity_login_ime_action_id) || actionId == EditorInfo.IME_NULL) {
            // hide keyboard
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            passwordValue = password.getText().toString();
            attemptLogin();

            return true;
        }

        return false;
    }

    /**
     * Attempts to log in with specified NIA or password.
     * If there are form errors, the errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        Log.d(TAG, "attemptLogin: ");
        // A non-null task means a login is already running, so repeated taps, Enter presses or
        // fingerprint matches start no second request. The field is never cleared here, so
        // whatever finishes the task must reset it to null before another attempt can run.
        if (userLoginTaskCallback != null) {
            return;
        }

        // Reset errors.
        NIA.setError(null);
        password.setError(null);

        // Store values at the time of the login attempt.
        String niaValue = NIA.getText().toString();

        // The NIA is written to the debug log in plain text.
        Log.d(TAG, "attemptLogin NIA = " + niaValue);
        // All fields are checked before deciding, so every invalid field shows its error at once
        // rather than one per attempt.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid NIA, if the user entered one.
        if (TextUtils.isEmpty(niaValue)) {
            NIA.setError(getString(R.string.error_field_required));
            focusView = NIA;
            cancel = true;
        } else if (!isNumberValid(niaValue)) {
            NIA.setError(getString(R.string.error_invalid_number));
            focusView = NIA;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(passwordValue) && !isPasswordValid(passwordValue)) {
            password.setError(getString(R.string.error_invalid_password));
            // The password check runs last, so when both fields are invalid focus lands on the
            // password field.
            focusView = password;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error
            focusView.requestFocus();
        } else {
            // Create an instance of authentication task and execute it.
            userLoginTaskCallback = new UserLoginTaskCallback(this, niaValue, passwordValue);
            // The task receives the values captured now; later edits to the fields do not affect
            // this attempt.
            userLoginTaskCallback.execute((Void) null);
        }
    }

    /**
     * Checks if the passed NIA is valid.
     *
     * @param NIA The NIA to check.
     * @return True if the NIA is valid.
     */
    private boolean isNumberValid(String NIA) {
        // it should have length = 8
        return NIA.length() == 8;
    }

    /**
     * Checks if the passed password is valid.
     *
     * @param password The password to check.
     * @return True if the password is valid.
     */
    private boolean isPasswordValid(String password) {
        // it should have length > 4
        return password.length() > 4;
    }

    /**
     * Starts fingerprint authentication if a user is saved and a fingerprint is available.
     */
    private void initFingerprintManager() {
        // Fingerprint login is offered only when a user was saved earlier; the touch id area stays
        // in its layout state otherwise.
        user = User.getFromSharedPreferences(getApplicationContext());
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        userLoginFingerprintManager = new UserLoginFingerprintManager(getApplicationContext(), fingerprintManager, this);
        if (user != null && userLoginFingerprintManager.hasFingerprint()) {
            findViewById(R.id.login_relative_layout_touchid).setVisibility(View.VISIBLE);
            // The crypto object is set up before listening starts, as startListening comes second
            // here.
            userLoginFingerprintManager.initCryptoObject();
            userLoginFingerprintManager.startListening();
        } else {
            Log.d(TAG, "initFingerprintManager: hasFingerprint false");
        }
    }

    /**
     * Fingerprint callbacks
     *
     * @param errString error string from exception
     */
    @Override
    public void onFingerprintError(String errString) {
        toast = Toast.makeText(getApplicationContext(), errString, Toast.LENGTH_SHORT);
        toast.show();
    }
    @Override
    public void onFingerprintHelp(String helpString) {
        toast = Toast.makeText(getApplicationContext(), helpString, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onFingerprintSucceeded() {
        // The saved NIA goes into the field because attemptLogin reads it from there, while the
        // password goes straight into passwordValue and never appears in the password field.
        NIA.setText(user.getNIA());
        passwordValue = user.getPassword();
        attemptLogin();
    }

    @Override
    public void onFingerprintFailed() {
        toast = Toast.makeText(getApplicationContext(), getString(R.string.error_fingerprint_manager), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    public void showProgress(final boolean show) {
        // Uses the platform's standard short animation length so the fade matches other system
        // transitions.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before and again after the fade: showing it first lets the fade-in be
        // seen, and the end listener keeps it gone once fully faded out.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });

        // The form is dimmed rather than hidden while the progress bar shows.
        scrollView.setAlpha(show ? 0.5f : 1f);
    }

    /**
     * Cleanup activity.
     */
    private void releaseObjects() {
        if (userLoginTaskCallback != null) {
            userLoginTaskCallback.cancel(true);
        }
        if (toast != null) {
            toast.cancel();
        }
        if (userLoginFingerprintManager != null) {
            userLoginFingerprintManager.stopListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop keeps fingerprint messages from lingering over other apps after this
        // screen leaves the foreground.
        if (toast != null) {
            toast.cancel();
        }
    }

}
