/*
 * Robolectric tests cover the stay bookings list and the booking detail against the stub server.
 * Helpers such as login, drawer, text, inDays and dialogMessage come from StayDetailJobsTest
 * through the static import. Every test opens the list from the home drawer and waits for loading
 * to end. Caching is checked by comparing slices of StubServer.requests() and by moving back the
 * creation time stored with the cache. Dates are computed with inDays relative to today, so the
 * expected text matches the stub data on any day.
 */
package fr.lanroren.maccas;

import static fr.lanroren.maccas.StayDetailJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import fr.lanroren.maccas.ui.activity.stay.StayDetailActivity;
import fr.lanroren.maccas.ui.activity.stay.StayMyBookingDetailActivity;
import fr.lanroren.maccas.ui.activity.stay.StayMyBookingListActivity;
import stubs.server.StubServer;

/** My bookings and booking detail. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsJobsTest {

    /**
     * A server is started for each test; the last test stops it early to simulate an unreachable
     * server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** My bookings from the home screen's drawer, once loaded. */
    private static StayMyBookingListActivity myBookings(Activity main) {
        drawer(main, R.id.nav_my_bookings);
        StayMyBookingListActivity list = Screens.open(Screens.nextIntent());
        // The progress bar is hidden when the list has loaded or failed, so both cases can be
        // waited on.
        assertTrue(Screens.waitFor(() -> list.progressBar.getVisibility() == View.GONE));
        return list;
    }

    private static View row(StayMyBookingListActivity list, int position) {
        // getChildAt counts laid-out child views, not adapter positions. It matches the row index
        // only while every row fits on screen, as the two stub bookings do.
        return ((RecyclerView) list.findViewById(R.id.stay_my_booking_list_recycler_view)).getChildAt(position);
    }

    private static String day(String pattern, Object day) {
        // Takes a Calendar, a Date or epoch milliseconds. DateFormat.format formats both Date and
        // Number, so the long extras of a calendar intent can be passed directly.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(day instanceof Calendar ? ((Calendar) day).getTime() : day);
    }

    @Test
    public void myBookingsListTheUsersBookingsWithTheirDetails() {
        Activity main = Screens.open(login());
        // Only the requests made after this point are compared, so the login's requests are left
        // out.
        int before = StubServer.requests().size();
        StayMyBookingListActivity list = myBookings(main);

        // maintenance check, the bookings, then the details of each of the two
        List<String> requests = StubServer.requests().subList(before, StubServer.requests().size());
        assertEquals(List.of("GET /api/rubrique/maintenance/infos", "GET /routing/router.svc/rest/",
                "GET /routing/router.svc/rest/", "GET /routing/router.svc/rest/"), requests);
        assertEquals("2 réservations", text(list, R.id.stay_my_booking_list_booking_count));
        View carnac = row(list, 0);
        assertEquals("Carnac Les Pins", text(carnac, R.id.list_item_stay_my_booking_list_name));
        // The arrival date is ten days ahead, formatted in the default locale's short month form.
        assertEquals(day("dd MMM yy", inDays(10)), text(carnac, R.id.list_item_stay_my_booking_list_arrival_date));
        assertEquals("3 personnes", text(carnac, R.id.list_item_stay_my_booking_list_number_of_persons));
        assertEquals("2 personnes", text(row(list, 1), R.id.list_item_stay_my_booking_list_number_of_persons));
        // the "no reservation found" texts are for an empty list
        assertEquals(View.GONE, list.findViewById(R.id.no_resrevation_found_text_1).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.no_resrevation_found_text_2).getVisibility());

        // opened again within 5 minutes: from the cache
        int cached = StubServer.requests().size();
        assertEquals("2 réservations", text(myBookings(main), R.id.stay_my_booking_list_booking_count));
        // A cached opening adds one request, not the four of a full load: the three routing calls
        // are skipped.
        assertEquals(cached + 1, StubServer.requests().size());

        // five minutes after the time written with the cache: asked again
        SharedPreferences times = main.getSharedPreferences(main.getString(R.string.stay_my_booking_cache_file_key_created_at), Context.MODE_PRIVATE);
        String createdAt = main.getString(R.string.stay_my_booking_cache_json_key_created_at);
        assertTrue(times.contains(createdAt));
        // 5 * 60 * 1000 = 300,000 ms is five minutes. One millisecond more makes the cache just
        // stale.
        times.edit().putLong(createdAt, times.getLong(createdAt, 0) - 5 * 60 * 1000 - 1).commit();
        myBookings(main);
        // A stale cache repeats all four requests of the first load.
        assertEquals(cached + 1 + requests.size(), StubServer.requests().size());
    }

    @Test
    public void aRowViewsTheStayAndAddsTheBookingToTheCalendar() {
        Activity main = Screens.open(login());
        StayMyBookingListActivity list = myBookings(main);
        View sanary = row(list, 1);
        // Opening the first row's actions, then the second's, checks that only one row stays open
        // at a time.
        row(list, 0).findViewById(R.id.list_item_stay_my_booking_list_action).performClick();
        sanary.findViewById(R.id.list_item_stay_my_booking_list_action).performClick();
        // opening the second row's actions closes the first's, whose body opens the detail again
        assertTrue(row(list, 0).findViewById(R.id.list_item_stay_my_booking_list_text).isClickable());

        // with the device id the login stored, GetSejour/PASAN1 opens the detail
        sanary.findViewById(R.id.list_item_stay_my_booking_list_stay).performClick();
        StayDetailActivity detail = Screens.open(Screens.nextIntent());
        assertEquals("Sanary - Portissol", text(detail, R.id.stay_detail_name));
        // that centre has no e-mail address
        assertFalse(detail.findViewById(R.id.stay_detail_contact).isEnabled());

        // The actions are opened again to reach the calendar button.
        sanary.findViewById(R.id.list_item_stay_my_booking_list_action).performClick();
        sanary.findViewById(R.id.list_item_stay_my_booking_list_calendar).performClick();
        Intent event = Screens.nextIntent();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Séjour Sanary - Portissol", event.getStringExtra(CalendarContract.Events.TITLE));
        // Begin and end are compared by day only, so the time of day of the stub dates does not
        // matter. Here the stay ran from ten days ago to three days ago.
        assertEquals(day("yyyy-MM-dd", inDays(-10)), day("yyyy-MM-dd", event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));
        assertEquals(day("yyyy-MM-dd", inDays(-3)), day("yyyy-MM-dd", event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)));
    }

    @Test
    public void noBookingsOrAnUnreachableServerLeaveAnEmptyList() {
        // This user has no bookings.
        Activity main = Screens.open(login("55667788", "Lavande2025"));
        StayMyBookingListActivity none = myBookings(main);
        assertEquals("Vous n'avez aucune réservation", ShadowToast.getTextOfLatestToast());
        assertEquals("0 réservations", text(none, R.id.stay_my_booking_list_booking_count));
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_resrevation_found_text_1).getVisibility());

        // an empty list is not cached, so the next opening asks again; here the server is gone
        server.stop();
        // Opening the list directly skips the drawer. With the server stopped, the screen shows an
        // error dialog with the unknown-error text.
        StayMyBookingListActivity failed = Screens.open(new Intent(main, StayMyBookingListActivity.class));
        assertEquals(main.getString(R.string.error_unknown), dialogMessage());
        assertTrue(Screens.waitFor(() -> failed.progressBar.getVisibility() == View.GONE));
        // After the failure the count still shows zero, not a cached value.
        assertEquals("0 réservations", text(failed, R.id.stay_my_booking_list_booking_count));
    }

    @Test
    public void bookingDetailShowsAmountsPaymentsAndParticipants() {
        StayMyBookingListActivity list = myBookings(Screens.open(login()));
        // Tapping a row's body, not its action button, opens the booking detail.
        row(list, 0).findViewById(R.id.list_item_stay_my_booking_list_text).performClick();
        StayMyBookingDetailActivity detail = Screens.open(Screens.nextIntent());

        assertEquals("RSL240001", text(detail, R.id.stay_my_booking_detail_reference_file));
        assertEquals("Carnac - Village de la plage", text(detail, R.id.stay_my_booking_detail_wording_stay));
        assertEquals(day("yyyy-MM-dd", inDays(10)) + " - " + day("yyyy-MM-dd", inDays(17)), text(detail, R.id.stay_my_booking_detail_start_date_end_date));
        assertEquals("Acompte versé", text(detail, R.id.stay_my_booking_detail_status));
        // Amounts are shown with two decimals and a euro sign.
        assertEquals("840.00 €", text(detail, R.id.stay_my_booking_detail_total_amount));
        assertEquals("288.00 €", text(detail, R.id.stay_my_booking_detail_amount));

        RecyclerView payments = detail.findViewById(R.id.stay_my_booking_detail_payments);
        // There are two payments; the second one was made five days ago.
        assertEquals(2, payments.getChildCount());
        View second = payments.getChildAt(1);
        assertEquals(day("yyyy-MM-dd", inDays(-5)), text(second, R.id.list_item_stay_my_booking_detail_payment_date));
        assertEquals("300.00 €", text(second, R.id.list_item_stay_my_booking_detail_payment_amount));

        RecyclerView participants = detail.findViewById(R.id.stay_my_booking_detail_participants);
        assertEquals(3, participants.getChildCount());
        View lea = participants.getChildAt(2);
        assertEquals("Léa DUPONT", text(lea, R.id.list_item_stay_my_booking_detail_participant_name));
        // The third participant is listed as a child.
        assertEquals("Enfant", text(lea, R.id.list_item_stay_my_booking_detail_participant_quality));
    }
}
