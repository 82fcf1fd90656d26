/*
 * Runs a login request on a worker thread for a LoginActivity and reports back on the UI thread.
 * doInBackground sends the device model, advertising ID, NIA and password through UserApi and
 * reduces every outcome to an integer code. On success it also writes the user and three further
 * response parts to shared preferences. onPostExecute turns the code into a toast, a
 * password-field error or a hand-off to the application's loginUser. Both it and onCancelled clear
 * the activity's userLoginTaskCallback field.
 */
package fr.lanroren.maccas.ui.callback;

import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.AttestationActiv;
import fr.lanroren.maccas.model.MaCmcas;
import fr.lanroren.maccas.model.MaSlvie;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.model.UserBody;
import fr.lanroren.maccas.model.UserResponse;
import fr.lanroren.maccas.network.ConnectivityException;
import fr.lanroren.maccas.network.api.UserApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.activity.LoginActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Result codes: 1 means the login was stored, 0 a rejected or unusable response, -1 a connectivity
 * failure, -2 a timeout and -3 any other I/O failure.
 */
public class UserLoginTaskCallback extends AsyncTask<Void, Void, Integer> {

    private final static String TAG = "UserLoginTask";

    /**
     * Held weakly, so the running task does not by itself keep the activity reachable.
     */
    private final WeakReference<LoginActivity> weakReference;

    private final String NIA;
    private final String password;

    public UserLoginTaskCallback(LoginActivity loginActivity, String NIA, String password) {
        weakReference = new WeakReference<>(loginActivity);

        this.NIA = NIA;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        weakReference.get().showProgress(true);
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // Applies only to this worker thread and lifts every StrictMode check for the blocking
        // calls below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        UserApi api = Api.getClient(weakReference.get()).create(UserApi.class);

        String deviceModel = Build.MODEL;
        Log.d(TAG, "doInBackground: " + deviceModel);

        // Stays null if the advertising ID lookup throws, and the request is then sent with a null
        // device ID.
        String deviceId = null;
        try {
            // This is a blocking Play services call, and the library refuses to run it on the main
            // thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(weakReference.get().getApplicationContext());
            deviceId = adInfo.getId();

            Log.d(TAG, "doInBackground: deviceId " + deviceId);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            Log.e(TAG, "doInBackground: ", e);
        }

        Log.d(TAG, "doInBackground: analyticsId " + FirebaseInstanceId.getInstance().getId());

        UserBody userBody = new UserBody(deviceModel, deviceId, NIA, password);

        Call<UserResponse> call = api.authenticate(userBody);

        try {
            // The call is synchronous on this thread. Network failures arrive as the exceptions
            // caught below, while any HTTP status reaches the isSuccessful check.
            Response<UserResponse> response = call.execute();
            Log.d(TAG, "doInBackground: " + response.code());

            if(response.isSuccessful()) {
                UserResponse userResponse = response.body();

                // A null body, a null status or any status other than "success" all give 0, the
                // same as a non-2xx reply; for example, a 200 reply with status "error" ends as
                // the incorrect-password message.
                if((userResponse == null)
                        || (userResponse != null && userResponse.getStatus() == null)
                        || (userResponse != null && !userResponse.getStatus().equals("success"))) {
                    return 0;
                } else {
                    // The tokens come from the response, the device ID from the request body and
                    // the password from this task, so the stored user combines server and local
                    // data.
                    User user = userResponse.getUser();
                    user.setToken(userResponse.getToken());
                    user.setDeviceId(userBody.getDeviceId());
                    user.setPassword(password);

                    user.setLibrariesToken(userResponse.getLibrariesToken());

                    User.setToSharedPreferences(user, MaCcasApplication.getInstance());

                    MaSlvie.setToSharedPreferences(userResponse.getMaSlvie(), MaCcasApplication.getInstance());

                    MaCmcas.setToSharedPreferences(userResponse.getMaCmcas(), MaCcasApplication.getInstance());

                    AttestationActiv.setToSharedPreferences(userResponse.getAttestationActiv(), MaCcasApplication.getInstance());

                    return 1;
                }
            } else {
                return 0;
            }
        } catch (ConnectivityException e) {
            Log.e(TAG, "doInBackground: ConnectivityException ", e.fillInStackTrace());

            return -1;
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "doInBackground: SocketTimeoutException ", e.fillInStackTrace());

            return -2;
        } catch (IOException e) {
            Log.e(TAG, "doInBackground: IOException " + e.getMessage());

            return -3;
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // Clears the activity's field pointing at this task before any outcome is shown.
        weakReference.get().userLoginTaskCallback = null;

        switch (result) {
            case -3:
                Toast.makeText(weakReference.get(), weakReference.get().getString(R.string.error_unknown), Toast.LENGTH_LONG).show();

                weakReference.get().showProgress(false);

                break;
            case -2:
                Toast.makeText(weakReference.get(), weakReference.get().getString(R.string.error_timeout), Toast.LENGTH_LONG).show();

                weakReference.get().showProgress(false);

                break;
            case -1:
                Toast.makeText(weakReference.get(), weakReference.get().getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();

                weakReference.get().showProgress(false);

                break;
            case 0:
                // Code 0 covers both wrong credentials and any unusable reply, and both are shown
                // as an error on the password field.
                weakReference.get().password.setError(weakReference.get().getString(R.string.error_incorrect_password));
                weakReference.get().password.requestFocus();

                weakReference.get().showProgress(false);

                break;
            case 1:
                // The progress display is left on here, and loginUser takes over from the
                // activity.
                MaCcasApplication.getInstance().loginUser(weakReference.get());

                break;
            default:
                weakReference.get().showProgress(false);

                break;
        }
    }

    @Override
    protected void onCancelled() {
        // onCancelled runs instead of onPostExecute after a cancel, and returns quietly if the
        // activity has already been collected.
        LoginActivity loginActivity = weakReference.get();
        if (loginActivity == null) {
            return;
        }
        loginActivity.userLoginTaskCallback = null;

        loginActivity.showProgress(false);
    }
}
