/*
 * Fetches the user's booked stays, then one detail request per booking, and hands the list to the
 * booking-list activity. onPreExecute shows the progress bar. doInBackground gets the list, fills
 * in each entry through setStayMyBookingDetail and caches the result, or toasts on the UI thread
 * when the list is empty. onPostExecute passes the stayMyBookings field to initValues and hides
 * the bar. The list reaches the UI through that field, not through the Void result, and a failed
 * detail request is only logged.
 */
package fr.lanroren.maccas.ui.callback;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StayMyBooking;
import fr.lanroren.maccas.model.StayMyBookingDetail;
import fr.lanroren.maccas.model.StayMyBookingDetailResponse;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.api.StayApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.activity.stay.StayMyBookingListActivity;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnknownFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnsuccessfulFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class MyBookingListTaskCallback extends AsyncTask<String, Void, Void> {

  private static final String TAG = "StayBookActivity";

  // Weak references will still allow the Activity to be garbage-collected
  private final WeakReference<StayMyBookingListActivity> weakReference;

  /**
   * Written on the worker thread and read in onPostExecute. If a successful response has no body,
   * it is null when it reaches initValues.
   */
  private List<StayMyBooking> stayMyBookings;

  public MyBookingListTaskCallback(StayMyBookingListActivity stayMyBookingListActivity) {
    weakReference = new WeakReference<>(stayMyBookingListActivity);
  }

  @Override
  protected Void doInBackground(String... strings) {

    StayApi stayApi = Api.getClient(weakReference.get()).create(StayApi.class);

    User user = User.getFromSharedPreferences(weakReference.get().getApplicationContext());
    Call<List<StayMyBooking>> call =
        stayApi.getStaysBooked(user.getToken(), user.getDeviceId());

    // Reset before the request, so the error paths hand initValues an empty list.
    stayMyBookings = new ArrayList<>();

    try {

      Response<List<StayMyBooking>> responseStaysMyBooking = call.execute();

      Log.d(TAG, "doInBackground: " + responseStaysMyBooking);
      Log.d(TAG, "doInBackground: " + responseStaysMyBooking.code());

      if (responseStaysMyBooking.isSuccessful()) {

        stayMyBookings = responseStaysMyBooking.body();

        if (stayMyBookings != null) {
          if (stayMyBookings.size() > 0) {

            // The detail requests run one after another on this same worker thread, so three
            // bookings mean three more blocking round trips before the progress bar is hidden.
            stayMyBookings = setStayMyBookingDetail(stayMyBookings, stayApi, user);
            StayMyBooking.setCacheToSharedPreferences(stayMyBookings, weakReference.get()
                    .getApplicationContext());
          } else {
            //Show alert if no bookings
            final StayMyBookingListActivity stayMyBookingListActivity = weakReference.get();
            // A Toast must be created on the main thread, and doInBackground does not run there,
            // so the toast is posted through runOnUiThread; the final local lets the anonymous
            // Runnable capture the activity.
            stayMyBookingListActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(stayMyBookingListActivity.getApplicationContext(),
                        stayMyBookingListActivity.getString(R.string.warning_no_bookings),
                        Toast.LENGTH_LONG).show();
              }
            });
          }
        }
      } else {
        new ErrorUnsuccessfulFragment().show(weakReference.get().getFragmentManager(), null);
      }
    } catch (SocketTimeoutException e) {
      // TODO Manage error
      new ErrorTimeoutFragment().show(weakReference.get().getFragmentManager(), null);
    } catch (IOException e) {
      // TODO Manage error
      new ErrorUnknownFragment().show(weakReference.get().getFragmentManager(), null);
    }

    return null;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    weakReference.get().progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    weakReference.get().initValues(stayMyBookings);
    weakReference.get().progressBar.setVisibility(View.GONE);
  }

  /**
   * Changes the elements of the given list in place and returns that same list; every booking is
   * attempted even if earlier ones fail.
   */
  private List<StayMyBooking> setStayMyBookingDetail(List<StayMyBooking> stayMyBookings,
                                                     StayApi stayApi, User user) {
    for (StayMyBooking stayMyBooking : stayMyBookings) {
      //Resalys reference, else Resaf reference
      String referenceFileCurrent = stayMyBooking.getReferenceFileResalys() != null ?
              stayMyBooking.getReferenceFileResalys() : stayMyBooking.getReferenceFileResaf();
      // Builds the full request URL from the chosen reference and the booking type, so reference
      // "R1" with type "S" ends in Details/R1/S.
      String urlWithParameters = String.format(Locale.getDefault(),
              "https://ws-mobile.example/routing/router.svc/rest/?service=StayService&methodeUri=Reservation/Details/%s/%s",
              referenceFileCurrent,
              stayMyBooking.getType());

      Call<StayMyBookingDetailResponse> getStayMyBookingDetailCall =
              stayApi.getStayBookedWithUrl(user.getToken(), user.getDeviceId(),
                      urlWithParameters);

      try {
        Response<StayMyBookingDetailResponse> responseStayMyBookingDetailResponse =
                getStayMyBookingDetailCall.execute();
        int responseCode = responseStayMyBookingDetailResponse.code();
        Log.d(TAG, "test: " + responseCode);

        if (responseStayMyBookingDetailResponse.isSuccessful()) {

          StayMyBookingDetailResponse stayMyBookingDetailResponse =
                  responseStayMyBookingDetailResponse.body();

          if (stayMyBookingDetailResponse != null) {

            StayMyBookingDetail stayMyBookingDetail =
                    stayMyBookingDetailResponse.getDetail();
            Log.d(TAG, "test: " + stayMyBookingDetail);
            stayMyBookings.get(stayMyBookings.indexOf(stayMyBooking))
                    .setStayMyBookingDetail(stayMyBookingDetail);
            Log.d(TAG, "test: " +
                    stayMyBookings.get(stayMyBookings.indexOf(stayMyBooking)));
          }
        } else {
          // A non-2xx status is only logged; the booking keeps no detail and the loop continues.
          Log.e(TAG, "getStayMyBookingDetail: responseCode" + responseCode);
        }
      } catch (SocketTimeoutException e) {
        // TODO Manage error
        Log.e(TAG, "getStayMyBookingDetail: ", e);
      } catch (IOException e) {
        // Caught inside the loop, so an I/O failure on one booking does not stop the detail
        // requests for the remaining ones.
        Log.e(TAG, "getStayMyBookingDetail: ", e);
      }
    }

    return stayMyBookings;
  }
}
