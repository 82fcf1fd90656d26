/*
 * Tests the booking flow from a stay's detail to the booking summary, the real-time availability
 * calendar and the web booking page. It uses helpers imported statically from StayDetailJobsTest,
 * such as login, thirtyDays, detail, stay, pick, inDays, text and dialogMessage. Search criteria
 * are saved through StaysFilter in SharedPreferences, where the screens read them back. The web
 * page is checked through the web view's shadow: the last URL loaded, its extra headers, and the
 * client called directly with a failed load or a return address. The last test pauses AsyncTask
 * work to leave the booking page before its address arrives.
 */
package fr.lanroren.maccas;

import static fr.lanroren.maccas.StayDetailJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StaysFilter;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.activity.stay.StayBookActivity;
import fr.lanroren.maccas.ui.activity.stay.StayDetailActivity;
import fr.lanroren.maccas.ui.activity.stay.StayMyBookingActivity;
import fr.lanroren.maccas.ui.activity.stay.StaySearchDateRealTimeCalendarActivity;
import stubs.server.StubServer;

/** Booking summary, real-time availability, booking page. */
@RunWith(RobolectricTestRunner.class)
public class StayBookingJobsTest {

    /**
     * This is the stub backend for the running test; one test stops it to reach the calendar's
     * error dialog.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // This also sets the host property to the stub's URL, so the app's calls reach it.
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The real-time calendar from the summary's "change criteria", once its dates are loaded. */
    private static StaySearchDateRealTimeCalendarActivity calendar(Activity summary) {
        summary.findViewById(R.id.stay_my_booking_change_criteria).performClick();
        StaySearchDateRealTimeCalendarActivity calendar = Screens.open(Screens.nextIntent());
        // The calendar's progress bar is hidden once its available dates have loaded, so picks
        // made after this act on real data.
        assertTrue(Screens.waitFor(() -> calendar.calendarViewProgressBar.getVisibility() == View.GONE));
        return calendar;
    }

    private static View days(Activity calendar) {
        return calendar.findViewById(R.id.stay_search_date_real_time_calendar_calendar);
    }

    private static String start(Activity calendar) {
        return text(calendar, R.id.stay_search_date_real_time_calendar_date_start);
    }

    private static String shown(Calendar day) {
        // This uses the same pattern and default locale as the start and end fields, so an entered
        // date compares as equal text. An empty field shows "jj / mm / aaaa" instead.
        return new SimpleDateFormat("dd / MM / yyyy", Locale.getDefault()).format(day.getTime());
    }

    /** StayBookActivity for the stay, once it loaded its page. */
    private static StayBookActivity book(Activity from, Stay stay) {
        StayBookActivity book = Screens.open(new Intent(from, StayBookActivity.class).putExtra("stay", stay));
        // The page address is set asynchronously, so this waits, within 10 s, until the web view
        // has loaded one.
        assertTrue(Screens.waitFor(() -> shadowOf(book.webView).getLastLoadedUrl() != null));
        return book;
    }

    private static String url(Activity from, String code) {
        // This returns the address the booking page loads for the stay with this code.
        return shadowOf(book(from, stay(from, code)).webView).getLastLoadedUrl();
    }

    /** Saves the search filter as the search screens do (persons; arrival and departure in days from today). */
    private static void filter(Activity activity, int[] persons, int... days) {
        StaysFilter filter = new StaysFilter();
        filter.setNumberOfPersonsArray(persons);
        // Dates are set only when exactly two offsets are given. For example, -2 and 5 make an
        // arrival two days ago and a departure in five days; no offsets leave the filter without
        // dates.
        if (days.length == 2) {
            filter.setDateStart(inDays(days[0]).getTime());
            filter.setDateEnd(inDays(days[1]).getTime());
        }
        // This saves where the summary, calendar and booking page read the filter.
        StaysFilter.setToSharedPreferences(filter, activity);
    }

    private static Activity summary(Activity detail) {
        // The summary gets the same stay the detail was opened with.
        return Screens.open(new Intent(detail, StayMyBookingActivity.class).putExtra("stay", detail.getIntent().getSerializableExtra("stay")));
    }

    @Test
    public void bookFromTheDetailGoesThroughSummaryAndRealTimeCalendar() {
        login();
        RecyclerView grid = thirtyDays();
        detail(grid, "Saint-Malo - Résidence Rochebonne").findViewById(R.id.stay_detail_book).performClick();
        Intent toSummary = Screens.nextIntent();
        assertEquals(StayMyBookingActivity.class.getName(), toSummary.getComponent().getClassName());
        Activity summary = Screens.open(toSummary);
        assertEquals("Saint-Malo - Résidence Rochebonne", text(summary, R.id.stay_my_booking_name));
        // "0" is shown while no search filter has been saved.
        assertEquals("0", text(summary, R.id.stay_my_booking_number_of_persons));

        // BRSTM1 starts in 5 days, then every 7 days: only those arrivals can be picked
        StaySearchDateRealTimeCalendarActivity calendar = calendar(summary);
        pick(days(calendar), inDays(6));
        // Day 6 is not an arrival day, so the start stays on its placeholder.
        assertEquals("jj / mm / aaaa", start(calendar));
        pick(days(calendar), inDays(5));
        // Day 5 sets the arrival and day 12, one week later, sets the departure.
        pick(days(calendar), inDays(12));
        assertEquals(shown(inDays(5)), start(calendar));
        assertEquals(shown(inDays(12)), text(calendar, R.id.stay_search_date_real_time_calendar_date_end));
        calendar.findViewById(R.id.stay_search_date_real_time_calendar_save).performClick();

        // Saving reopens the summary with the new criteria while the calendar finishes.
        Activity saved = Screens.openNext();
        assertTrue(calendar.isFinishing());
        assertEquals("1 personne", text(saved, R.id.stay_my_booking_number_of_persons));
        // The summary shows the arrival in the "dd MMM yy" form, in the default locale.
        assertEquals(new SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(inDays(5).getTime()), text(saved, R.id.stay_my_booking_arrival_date));
        saved.findViewById(R.id.stay_my_booking_book).performClick();
        Intent toBook = Screens.nextIntent();
        assertEquals(StayBookActivity.class.getName(), toBook.getComponent().getClassName());
        // The booking screen receives the same stay, identified here by its code.
        assertEquals("BRSTM1", ((Stay) toBook.getSerializableExtra("stay")).getStayCode());

        // the detail now shows the persons of the saved search
        assertEquals("1 personne", text(detail(grid, "Saint-Malo - Résidence Rochebonne"), R.id.stay_detail_number_of_persons));
    }

    @Test
    public void bookWithoutDatesOrFromAPastArrivalShowsTheDateDialogs() {
        login();
        StayDetailActivity detail = detail(thirtyDays(), "Carnac - Village de la plage");
        // no search saved at all
        Activity none = summary(detail);
        none.findViewById(R.id.stay_my_booking_book).performClick();
        assertEquals(none.getString(R.string.stay_search_date_required), dialogMessage());

        // Persons {2, 1, 0} with no dates: the summary shows their sum, 3, but booking still needs
        // dates.
        filter(detail, new int[]{2, 1, 0});
        Activity summary = summary(detail);
        assertEquals("3 personnes", text(summary, R.id.stay_my_booking_number_of_persons));

        summary.findViewById(R.id.stay_my_booking_book).performClick();
        assertEquals(summary.getString(R.string.stay_search_date_required), dialogMessage());
        // The dialog stops the flow, so no booking screen is started.
        assertNull(shadowOf(summary.getApplication()).getNextStartedActivity());

        // The same persons, but the arrival was two days ago, which triggers the
        // start-before-today dialog.
        filter(detail, new int[]{2, 1, 0}, -2, 5);
        Activity past = summary(detail);
        past.findViewById(R.id.stay_my_booking_book).performClick();
        assertEquals(past.getString(R.string.stay_search_date_start_before_today), dialogMessage());
        assertNull(shadowOf(summary.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theRealTimeCalendarOffersOnlyArrivalsWithRoomOrShowsTheError() {
        login("87654321", "Montagne88");
        StayDetailActivity detail = detail(thirtyDays(), "Val Cenis - Chalets du Grand Pré");
        // With {8, 2, 1}, the calendar's count is 8 + 2 = 10, as checked below; the third value is
        // not included in it.
        filter(detail, new int[]{8, 2, 1});
        detail.findViewById(R.id.stay_detail_book).performClick();
        // The summary started by the detail's book button is opened first, then its
        // change-criteria calendar.
        StaySearchDateRealTimeCalendarActivity calendar = calendar(Screens.openNext());

        assertEquals(10, calendar.numberOfPersonsOver.getValue());
        // ALVAL1 (2 chalets) is booked twice for the week in 28 days: that arrival is not offered
        pick(days(calendar), inDays(28));
        // Picking a full arrival leaves the start on its placeholder.
        assertEquals("jj / mm / aaaa", start(calendar));
        pick(days(calendar), inDays(35));
        assertEquals(shown(inDays(35)), start(calendar));

        // more participants than a chalet takes (10): the selection goes and no arrival is offered
        calendar.numberOfPersonsOver.getChildAt(2).performClick();
        // Both conditions are awaited together, since the toast follows the reload that hides the
        // progress bar.
        assertTrue(Screens.waitFor(() -> calendar.calendarViewProgressBar.getVisibility() == View.GONE
                && "Aucune date disponible pour ce séjour".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("jj / mm / aaaa", start(calendar));
        pick(days(calendar), inDays(35));
        // The same day 35 is no longer selectable.
        assertEquals("jj / mm / aaaa", start(calendar));

        // the server out of reach: the error dialog (shown from the task's background work)
        server.stop();
        // This triggers another reload, which now cannot reach the server.
        calendar.numberOfPersonsOver.getChildAt(0).performClick();
        assertEquals(calendar.getString(R.string.error_unknown), dialogMessage());
    }

    @Test
    public void bookLoadsTheCalendarPageWithTheActivTokenAndTheReturnAddressGoesBack() {
        login();
        StayDetailActivity detail = detail(thirtyDays(), "Saint-Malo - Résidence Rochebonne");
        // The stay carried by the detail's intent gives the code, year and season the URL is built
        // from.
        Stay stay = (Stay) detail.getIntent().getSerializableExtra("stay");
        // Persons {2, 1, 1} give nb_adults=3 (2 + 1) and nb_babies=1; the arrival is in 5 days and
        // the departure in 12.
        filter(detail, new int[]{2, 1, 1}, 5, 12);
        StayBookActivity book = book(detail, stay);

        String url = shadowOf(book.webView).getLastLoadedUrl();
        // substring(2) drops the year's first two characters, so a four-character year keeps its
        // last two, followed by the season and "V".
        String campaign = stay.getYear().substring(2) + stay.getSeason() + "V";
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        assertTrue(url, url.startsWith("https://catalogue.example/rsl/ccascalendar?sub_page=calendar2.htm&webuser=web_fr&trigramme=BRSTM1&campaign_code="
                + campaign + "&nb_adults=3&nb_babies=1&jeton="));
        // The token sits between "jeton=" and the dates, so only the URL's start and end are
        // checked.
        assertTrue(url, url.endsWith("&calendar_start_date=" + day.format(inDays(5).getTime()) + "&calendar_end_date=" + day.format(inDays(12).getTime())));
        // The same token is sent as a cookie of 32 lowercase hex characters.
        assertTrue(shadowOf(book.webView).getLastAdditionalHttpHeaders().get("Cookie").matches("jeton=[0-9a-f]{32}"));
        // an image of the page that fails to load leaves the page in place
        Screens.failedLoad(book.webView, "https://catalogue.example/rsl/logo.png", false);
        // A failure that is not for the main frame loads nothing new, so the last URL is
        // unchanged.
        assertEquals(url, shadowOf(book.webView).getLastLoadedUrl());
        // the booking pages load the return address to leave
        shadowOf(book.webView).getWebViewClient().onLoadResource(book.webView, MaCcasApplication.GDS_BASE_RETURN_URL);
        assertTrue(book.isFinishing());
    }

    @Test
    public void theBookingUrlFollowsTheStayKind() {
        // Here login() gives the home screen's intent, which is opened so it can serve as the
        // starting activity.
        Activity main = Screens.open(login());
        // green stay of the new booking system
        String neo = url(main, "ALVAL1");
        assertTrue(neo, neo.startsWith("https://reservation-neo.example/rsl/ccascalendar?") && neo.contains("trigramme=ALVAL1"));
        // red stay starting within 30 days: the calendar, without persons nor dates saved
        String red = url(main, "PAHYE1");
        // With no filter saved, the persons parameters are empty.
        assertTrue(red, red.startsWith("https://catalogue.example/") && red.contains("&nb_adults=&nb_babies=&jeton="));
        // red stay starting later: the deposit page
        assertEquals("https://www.portal.example/activ/index.php/adultes/deposer/", url(main, "BRCAR2"));
    }

    @Test
    public void leavingTheBookingPageBeforeItsAddressComesEndsQuietly() throws Exception {
        Activity main = Screens.open(login());
        // The booking screen is opened directly, without a saved filter.
        Intent intent = new Intent(main, StayBookActivity.class).putExtra("stay", stay(main, "BRSTM1"));
        PausedExecutorService background = new PausedExecutorService();
        // Robolectric's AsyncTask work now queues on this executor until runAll, so the test
        // decides when the background part runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<StayBookActivity> controller = Robolectric.buildActivity(StayBookActivity.class, intent).setup();
        // A weak reference lets the test see whether the destroyed screen can be reclaimed.
        WeakReference<StayBookActivity> left = new WeakReference<>(controller.get());
        // Idling the main looper runs what setup posted there, including handing the task to the
        // paused executor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This runs the queued background work on the test thread. Its result is delivered through
        // the main looper, which is not idled again until the screen is gone.
        background.runAll();
        // the page is left before the address comes back, and then reclaimed
        controller.pause().stop().destroy();
        // Dropping the controller removes the test's own strong reference, so only references held
        // by the app could keep the screen alive.
        controller = null;
        // collected calls the garbage collector up to 20 times, 50 ms apart; true means nothing
        // still holds the destroyed screen.
        assertTrue(Screens.collected(left));
        // This delivers the late result to a screen that no longer exists, and the test passes
        // only if that throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
