/*
 * Builds the URL of a stay's booking page and opens it in the booking activity's WebView.
 * doInBackground builds the URL from the "stay" intent extra, the saved search filter and a token,
 * then fetches request headers. onPostExecute sets up the WebView and loads the URL with those
 * headers. getBookingUrl falls back to a fixed portal page whenever it builds no real-time URL.
 */
package fr.lanroren.maccas.ui.callback;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StaysFilter;
import fr.lanroren.maccas.ui.activity.stay.StayBookActivity;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import fr.lanroren.maccas.util.CcasActiv;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class GetBookingUrlCallback extends AsyncTask<Void, Void, String> {

  private static final String TAG = "StayBookActivity";

  // Weak references will still allow the Activity to be garbage-collected
  private final WeakReference<StayBookActivity> weakReference;

  /**
   * Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask runs these
   * steps in that order, so the headers are set before they are used.
   */
  private Map<String, String> headers;

  public GetBookingUrlCallback(StayBookActivity stayBookActivity) {
    weakReference = new WeakReference<>(stayBookActivity);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    weakReference.get().showProgressBar();
  }

  @Override
  protected String doInBackground(Void... voids) {
    StayBookActivity stayBookActivity = weakReference.get();
    String bookingUrl = getBookingUrl();
    headers = CcasActiv.getHeaders(stayBookActivity);
    return bookingUrl;
  }

  @Override
  protected void onPostExecute(String bookingUrl) {
    super.onPostExecute(bookingUrl);

    if (bookingUrl != null) {
      Log.d(TAG, "onPostExecute: " + bookingUrl);

      StayBookActivity stayBookActivity = weakReference.get();
      // The activity may have been garbage-collected while the task ran; in that case nothing is
      // loaded.
      if (stayBookActivity == null) {
        return;
      }
      // The WebView must be set up by setWebView before loadUrl is called on it.
      stayBookActivity.setWebView();

      stayBookActivity.webView.loadUrl(bookingUrl, headers);
    } else {
      // TODO Deal with no booking Url
      weakReference.get().hideProgressBar();
      new ErrorTimeoutFragment().show(weakReference.get().getFragmentManager(), null);
    }
  }

  private String getBookingUrl() {
    String bookingUrl = null;

    // Set Stay bookable for real-time reservation
    StayBookActivity stayBookActivity = weakReference.get();
    Stay stay = (Stay) stayBookActivity.getIntent().getSerializableExtra("stay");
    // A real-time booking URL is built only for "vert" stays, or for "rouge" stays whose
    // lessThan30Days value equals true; the type comparison ignores case.
    if (stay != null &&
        (stay.getTypeOfStay().equalsIgnoreCase("vert")
            || (stay.getTypeOfStay().equalsIgnoreCase("rouge")
            && stay.getLessThan30Days().equals(true)))) {

      // Set Code
      String code = "";
      // Get year part and season part to build code 1706V
      if (stay.getYear() != null && stay.getSeason() != null) {
        // substring(2) drops the first two characters, so a four-digit year such as "2017" becomes
        // "17"; a year shorter than two characters throws StringIndexOutOfBoundsException.
        String year = stay.getYear().substring(2);
        String season = stay.getSeason();

        code = year + season + "V";
      }

      // Set Base Url
      String baseUrl = stay.isNeo() ? "https://reservation-neo.example"
          : "https://catalogue.example";

      // Set Persons/Babies
      String persons = "";
      // Persons and babies stay empty unless the filter holds both counts, so the URL then carries
      // empty nb_adults= and nb_babies= parameters.
      String babies = "";
      StaysFilter staysFilter =
          StaysFilter.getFromSharedPreferences(stayBookActivity.getApplicationContext());
      if (staysFilter != null
          && staysFilter.getNumberOfPersonsWithoutBabies() != null
          && staysFilter.getNumberOfBabies() != null) {
        persons = staysFilter.getNumberOfPersonsWithoutBabies().toString();
        babies = staysFilter.getNumberOfBabies().toString();
      }

      // The last placeholder takes the token string as a raw query fragment.
      bookingUrl =
          baseUrl + String.format("/rsl/ccascalendar?sub_page=calendar2.htm"
                  + "&webuser=web_fr&trigramme=%s&campaign_code=%s&nb_adults=%s&nb_babies=%s&%s",
              stay.getStayCode(),
              code,
              persons,
              babies,
              CcasActiv.getToken(stayBookActivity));

      // Add selected dates if set
      if (staysFilter!= null && staysFilter.getDateStart() != null
              && staysFilter.getDateEnd() != null) {

        // Dates are formatted as yyyy-MM-dd, so a start in early March 2017 gives a value such as
        // 2017-03-05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String selectedStartDate = simpleDateFormat.format(staysFilter.getDateStart());
        String selectedEndDate = simpleDateFormat.format(staysFilter.getDateEnd());

        if (!TextUtils.isEmpty(selectedStartDate) && !TextUtils.isEmpty(selectedEndDate)) {
          bookingUrl += "&calendar_start_date=" + selectedStartDate
                  + "&calendar_end_date=" + selectedEndDate;
        }
      }

      Log.d(TAG, "getBookingUrl: " + bookingUrl);
    }

    // Any stay that fails the checks above, or a missing stay extra, leads to this fixed portal
    // page.
    if (bookingUrl == null || bookingUrl.isEmpty()) {
      bookingUrl = "https://www.portal.example/activ/index.php/adultes/deposer/";
    }

    return bookingUrl;
  }
}
