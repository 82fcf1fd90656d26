/*
 * Saves a new email address for the signed-in user. onPreExecute shows the profile progress bar.
 * doInBackground sends strings[0] with the stored token and device id, and on success writes the
 * new email into the User kept in shared preferences. onPostExecute hides the bar and, on success,
 * reloads the user from those preferences into the activity and its email field; otherwise it
 * toasts an error. Shared preferences are how the background step hands its result to the UI step.
 */
package fr.lanroren.maccas.ui.callback;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.model.UserUpdateEmailBody;
import fr.lanroren.maccas.network.api.UserApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.activity.MyProfileActivity;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnknownFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnsuccessfulFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class EmailTaskCallback extends AsyncTask<String, Void, Boolean> {

  private static String TAG = "UserEmailTask";

  // Weak references will still allow the Activity to be garbage-collected
  private final WeakReference<MyProfileActivity> weakReference;

  public EmailTaskCallback(MyProfileActivity myProfileActivity) {
    weakReference = new WeakReference<>(myProfileActivity);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    weakReference.get().showProgressBar();
  }

  @Override
  protected Boolean doInBackground(String... strings) {
    // Stays false on a non-2xx status or any IOException, so the error toast in onPostExecute
    // follows the error dialog shown here.
    boolean success = false;

    // Request update of user email.
    String email = strings[0];
    MyProfileActivity myProfileActivity = weakReference.get();
    UserApi userApi = Api.getClient(myProfileActivity).create(UserApi.class);
    User user = User.getFromSharedPreferences(myProfileActivity.getApplicationContext());
    Call<Void> userUpdateEmailCall =
        userApi.updateEmail(user.getToken(), user.getDeviceId(), new UserUpdateEmailBody(email));
    try {
      Response<Void> userUpdateEmailResponse = userUpdateEmailCall.execute();
      Log.d(TAG, "updateUserEmail: " + userUpdateEmailResponse.code());
      if (userUpdateEmailResponse.isSuccessful()) {
        success = true;
        // The stored user is changed only after the server accepts the update, so a failed request
        // leaves the old email in shared preferences.
        user.setEmail(email);
        User.setToSharedPreferences(user,
            myProfileActivity.getApplicationContext());
      } else {
        // A non-2xx status shows the unsuccessful dialog and keeps success false.
        new ErrorUnsuccessfulFragment().show(myProfileActivity.getFragmentManager(), null);
      }
    } catch (SocketTimeoutException e) {
      // TODO Manage error
      new ErrorTimeoutFragment().show(myProfileActivity.getFragmentManager(), null);
    } catch (IOException e) {
      // TODO Manage error
      new ErrorUnknownFragment().show(myProfileActivity.getFragmentManager(), null);
    }

    return success;
  }

  @Override
  protected void onPostExecute(Boolean success) {
    super.onPostExecute(success);

    weakReference.get().hideProgressBar();

    // doInBackground returns a primitive boolean boxed to Boolean, so this unboxing never receives
    // null.
    if (success) {
      MyProfileActivity myProfileActivity = weakReference.get();
      //Refresh user.
      myProfileActivity.user =
          User.getFromSharedPreferences(myProfileActivity.getApplicationContext());
      // The field shows the email as read back from shared preferences, which is the value
      // doInBackground just stored.
      myProfileActivity.userEmail.setText(myProfileActivity.user.getEmail());
      Toast.makeText(myProfileActivity.getApplicationContext(),
          myProfileActivity.getString(R.string.my_profile_email_saved),
          Toast.LENGTH_SHORT).show();
    } else {
      Log.d(TAG, "updateUserEmail: error updating email");
      Toast.makeText(weakReference.get().getApplicationContext(),
          weakReference.get().getString(R.string.error_updating_email),
          Toast.LENGTH_LONG).show();
    }
  }
}
