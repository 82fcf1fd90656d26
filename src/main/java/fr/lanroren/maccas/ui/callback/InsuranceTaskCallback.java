/*
 * Loads every insurance contract of the signed-in user and hands the list to the insurance
 * activity. doInBackground calls the contracts endpoint with the stored token and device id, and
 * caches a successful result in shared preferences. onPostExecute passes the result to
 * populateValues. On a non-2xx status or an IOException, an error dialog is shown and the empty
 * list is passed on.
 */
package fr.lanroren.maccas.ui.callback;

import android.os.AsyncTask;

import fr.lanroren.maccas.model.Insurance;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.api.UserApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.activity.InsuranceActivity;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnknownFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnsuccessfulFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class InsuranceTaskCallback extends AsyncTask<Void, Void, List<Insurance>> {

  // Weak references will still allow the Activity to be garbage-collected
  private final WeakReference<InsuranceActivity> weakReference;

  public InsuranceTaskCallback(InsuranceActivity insuranceActivity) {
    weakReference = new WeakReference<>(insuranceActivity);
  }

  @Override
  protected List<Insurance> doInBackground(Void... voids) {

    UserApi userApi = Api.getClient(weakReference.get()).create(UserApi.class);

    // Get all contracts.
    User user = User.getFromSharedPreferences(weakReference.get().getApplicationContext());
    Call<List<Insurance>> insurancesCall = userApi.getAllContracts(user.getToken(),
        user.getDeviceId());

    // Returned as is on every failure path, so populateValues receives an empty list instead of
    // null.
    List<Insurance> insurances = new ArrayList<>();
    try {
      Response<List<Insurance>> response = insurancesCall.execute();
      if (response.isSuccessful()) {
        // A success with no body replaces the empty list with null, and that null is both cached
        // and passed on.
        insurances = response.body();
        Insurance.setCacheToSharedPreferences(insurances,
            weakReference.get().getApplicationContext());
      } else {
        new ErrorUnsuccessfulFragment().show(weakReference.get().getFragmentManager(), null);
      }
    } catch (SocketTimeoutException e) {
      // TODO Manage error.
      new ErrorTimeoutFragment().show(weakReference.get().getFragmentManager(), null);
    } catch (IOException e) {
      // TODO Manage error.
      new ErrorUnknownFragment().show(weakReference.get().getFragmentManager(), null);
    }

    return insurances;
  }

  @Override
  protected void onPostExecute(List<Insurance> insurances) {
    super.onPostExecute(insurances);

    // Runs on the main thread with whatever doInBackground returned; this task has no progress bar
    // step.
    weakReference.get().populateValues(insurances);
  }
}
