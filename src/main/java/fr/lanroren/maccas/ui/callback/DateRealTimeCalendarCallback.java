/*
 * Fetches the dates on which one stay can be booked between two given dates, and shows them on the
 * calendar activity. onPreExecute disables every calendar day and shows the progress bar.
 * doInBackground builds the request from the stay code, the activity's participant count and
 * dates[0]/dates[1], then runs it synchronously and turns failures into error dialogs.
 * onPostExecute hides the bar and either toasts that no dates exist or passes the dates to the
 * activity. The activity is reached only through a weak reference, read again at each step, and
 * every failure path returns an empty list.
 */
package fr.lanroren.maccas.ui.callback;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StayAvailableDatesBody;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.api.StayApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.activity.stay.StaySearchDateRealTimeCalendarActivity;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnknownFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnsuccessfulFragment;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DateRealTimeCalendarCallback extends AsyncTask<Date, Void, List<Date>> {

  private static String TAG = "StaySearchDateRealTimeCalendarTask";

  private final WeakReference<StaySearchDateRealTimeCalendarActivity> weakReference;
  private final Stay stay;
  /**
   * Holds the current Retrofit call; before a new call is created, a previous one that has already
   * been executed is cancelled.
   */
  private Call<List<Date>> call;

  public DateRealTimeCalendarCallback(StaySearchDateRealTimeCalendarActivity staySearchDateRealTimeCalendarActivity,
      Stay stay) {
    weakReference = new WeakReference<>(staySearchDateRealTimeCalendarActivity);
    this.stay = stay;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();

    StaySearchDateRealTimeCalendarActivity staySearchDateRealTimeCalendarActivity =
        weakReference.get();
    staySearchDateRealTimeCalendarActivity.disableAllCalendarDays();
    staySearchDateRealTimeCalendarActivity.calendarViewProgressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Needs at least two dates, the start in dates[0] and the end in dates[1]; with fewer, the array
   * access throws before any request is made.
   */
  @Override protected List<Date> doInBackground(Date... dates) {

    StaySearchDateRealTimeCalendarActivity staySearchDateRealTimeCalendarActivity =
        weakReference.get();
    StayApi stayApi = Api.getClient(staySearchDateRealTimeCalendarActivity)
        .create(StayApi.class);

    User user = User.getFromSharedPreferences(
        staySearchDateRealTimeCalendarActivity.getApplicationContext());

    StayAvailableDatesBody stayAvailableDatesBody = new StayAvailableDatesBody();
    stayAvailableDatesBody.setStayCode(stay.getStayCode());
    // The participant count is read from the activity's numberOfPersonsOver picker at the moment
    // this worker thread runs, not when the task was started.
    stayAvailableDatesBody.setParticipants(
        staySearchDateRealTimeCalendarActivity.numberOfPersonsOver.getValue());
    stayAvailableDatesBody.setStartDate(dates[0]);
    stayAvailableDatesBody.setEndDate(dates[1]);

    // Only whether a token is present is logged; its value is masked.
    Log.d(TAG, "doInBackground: user.getToken() ---> " + (user.getToken() != null ? "***" : null));
    Log.d(TAG, "doInBackground: user.getDeviceId() ---> " + user.getDeviceId());
    Log.d(TAG, "doInBackground: stayAvailableDatesBody ---> " + stayAvailableDatesBody);

    if (call != null) {
      if (call.isExecuted()) {
        call.cancel();
      }
    }

    call = stayApi.stayAvailableDates(user.getToken(),
        user.getDeviceId(),
        stayAvailableDatesBody);

    List<Date> fetchedDates = new ArrayList<>();

    Log.d(TAG, "doInBackground: call.toString() -->" + call.toString());

    try {

      // Blocks this worker thread until the response arrives or the request fails; that is
      // acceptable because doInBackground does not run on the main thread.
      Response<List<Date>> responseDates = call.execute();
      Log.d(TAG, "doInBackground: response ---> " + responseDates);

      if (responseDates.isSuccessful()) {

        Log.d(TAG, "doInBackground: response.code --> " + responseDates.code());
        Log.d(TAG, "doInBackground: response.toString --> " + responseDates.toString());
        Log.d(TAG, "doInBackground: response.message --> " + responseDates.message());
        Log.d(TAG, "doInBackground: response.body --> " + responseDates.body());
        Log.d(TAG, "doInBackground: response.raw --> " + responseDates.raw());

        // A success with no content keeps the empty list.
        if (responseDates.body() != null) {
          fetchedDates = responseDates.body();
        }
        Log.d(TAG, "doInBackground: Dates success --> " + fetchedDates);

      } else {

        // A non-2xx status shows the generic unsuccessful dialog and leaves the list empty.
        new ErrorUnsuccessfulFragment().show(staySearchDateRealTimeCalendarActivity.getFragmentManager(),
            null);

      }
    } catch (SocketTimeoutException e) {
      // SocketTimeoutException is a subclass of InterruptedIOException, so this handler must stay
      // before the generic one, which shows no dialog for interrupted I/O.
      Log.e(TAG, "doInBackground: SocketTimeoutException : ", e);
      new ErrorTimeoutFragment().show(staySearchDateRealTimeCalendarActivity.getFragmentManager(),
          null);

    } catch (Exception e) {
      // Catches everything else, including runtime errors, and logs it; other
      // InterruptedIOException subtypes are logged without a dialog.
      Log.e(TAG, "doInBackground: Exception : ", e);
      //No popup for interrupted requests
      if (!(e instanceof InterruptedIOException)) {
        new ErrorUnknownFragment().show(staySearchDateRealTimeCalendarActivity.getFragmentManager(),
            null);
      }
    }

    return fetchedDates;
  }

  @Override
  protected void onPostExecute(List<Date> dates) {
    super.onPostExecute(dates);

    StaySearchDateRealTimeCalendarActivity staySearchDateRealTimeCalendarActivity =
        weakReference.get();

    staySearchDateRealTimeCalendarActivity.calendarViewProgressBar.setVisibility(View.GONE);

    // An empty list means either that the stay has no dates in the range or that one of the
    // failure paths above ran, so the toast also follows an error dialog.
    if (dates.size() == 0) {
      //Show alert if no date for stay
      Toast.makeText(staySearchDateRealTimeCalendarActivity.getApplicationContext(),
          staySearchDateRealTimeCalendarActivity.getString(
              R.string.stay_search_date_real_time_calendar_warning_no_dates_for_this_stay),
          Toast.LENGTH_LONG).show();
    } else {
      staySearchDateRealTimeCalendarActivity.mapDatesWithCalendar(dates);
      // firstTimeLoading is cleared only after a non-empty list has been mapped, so it stays true
      // after empty or failed loads.
      weakReference.get().firstTimeLoading = false;
    }
  }
}
