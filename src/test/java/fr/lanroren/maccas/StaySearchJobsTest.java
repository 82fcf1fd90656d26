/*
 * Robolectric tests of the stay search screen, reached from the home drawer's "book a stay" entry
 * against a stub server, with a login before each test. Each picker (destination, dates, persons)
 * is started for a result. The test reads that result from the picker's shadow, delivers it back
 * to the search screen, then pauses and resumes the screen so that it shows the updated criteria.
 * The criteria live in StaysFilter in shared preferences, so tests seed them directly and read
 * them back. logIn, search and message are also used by StayResultsJobsTest.
 */
package fr.lanroren.maccas;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StaysFilter;
import fr.lanroren.maccas.ui.activity.MainActivity;
import fr.lanroren.maccas.ui.activity.stay.StayDetailActivity;
import fr.lanroren.maccas.ui.activity.stay.StayListActivity;
import fr.lanroren.maccas.ui.activity.stay.StaySearchActivity;
import fr.lanroren.maccas.ui.activity.stay.StaySearchDateActivity;
import fr.lanroren.maccas.ui.activity.stay.StaySearchDestinationActivity;
import fr.lanroren.maccas.ui.activity.stay.StaySearchNumberOfPersonsActivity;
import fr.lanroren.maccas.ui.fragment.StaySearchFragment;
import stubs.server.StubServer;

/** The stay search, from the drawer's "book a stay" entry against the stub. */
@RunWith(RobolectricTestRunner.class)
public class StaySearchJobsTest {

    private StubServer server;
    /**
     * The application context, used to seed and read back the StaysFilter stored in shared
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        logIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchScreenRestoresTheFilterAndMovesAPastStartToTheDefaultWeek() {
        StaysFilter filter = new StaysFilter();
        filter.setDestination("Bretagne");
        // Three adults, one child and no baby make the "4 personnes" checked below. The start lies
        // three days in the past.
        filter.setNumberOfPersonsArray(new int[]{3, 1, 0});
        filter.setDateStart(day(-3));
        filter.setDateEnd(day(4));
        StaysFilter.setToSharedPreferences(filter, context);

        StaySearchActivity search = openSearch().get();

        String texts = Screens.texts(search);
        assertTrue(texts, texts.contains("Bretagne\n") && texts.contains("4 personnes\n"));
        // A past start is replaced by the default week, from today to today + 7, not by the stored
        // end on day 4.
        assertTrue(texts, texts.contains(label(day(0), day(7))));
        // The stored start is moved to today as well, so the correction is saved and not only
        // shown.
        assertEquals(day(0), StaysFilter.getFromSharedPreferences(context).getDateStart());
        TabLayout tabs = search.findViewById(R.id.stay_search_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Recherches récentes", tabs.getTabAt(0).getText().toString());
        assertEquals("Changer d'air", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void destinationNarrowsRegionsAndCentresReturnsTheChoiceAndCachesTheRegionsForADay() {
        ActivityController<StaySearchActivity> controller = openSearch();
        StaySearchActivity search = controller.get();
        // pick returns the intent the search screen started for a result, so that the picker's
        // answer can be routed back to it.
        Intent request = pick(search, R.id.stay_search_destination_foreground);
        StaySearchDestinationActivity screen = Screens.open(request);
        AutoCompleteTextView field = screen.findViewById(R.id.stay_search_destination_autocomplete);

        // accents and case do not count; a region match keeps all its centres
        assertSuggestions(field, "rhone", "Auvergne-Rhône-Alpes", "Annecy Les Marquisats", "Val Cenis Le Grand Pré");
        assertSuggestions(field, "HYERES", "Provence-Alpes-Côte d'Azur", "Hyères La Capte");
        // a tap on a suggestion of the drop-down ends in the field's item click listener
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Hyères La Capte", result.getStringExtra("destination"));
        assertEquals("201", result.getStringExtra("centerId"));
        assertEquals("Hyères La Capte", result.getStringExtra("centerName"));

        // receiveResult hands the result to the search screen's onActivityResult; the pause and
        // resume that follow refresh the rows.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, result);
        controller.pause().resume();
        TextView row = search.findViewById(R.id.stay_search_destination);
        assertEquals("Hyères La Capte", row.getText().toString());
        // The delete button empties the row, hides itself, and removes the centre id from the
        // stored filter.
        search.findViewById(R.id.stay_search_destination_delete).performClick();
        assertEquals("", row.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.stay_search_destination_delete).getVisibility());
        assertNull(StaysFilter.getFromSharedPreferences(context).getCenterId());

        // the regions come from the cache now, and the chosen destination is among the recent ones
        int requests = StubServer.requests().size();
        screen = Screens.open(pick(search, R.id.stay_search_destination_foreground));
        AutoCompleteTextView cachedField = screen.findViewById(R.id.stay_search_destination_autocomplete);
        assertTrue(Screens.waitFor(() -> cachedField.getAdapter() != null));
        assertEquals(requests, StubServer.requests().size());
        ListView recent = screen.findViewById(R.id.stay_search_destination_recent_list);
        assertEquals("Hyères La Capte", recent.getAdapter().getItem(0));
        // the cache is dated when written; a day later the regions are asked again
        String file = context.getString(R.string.stay_regions_cache_file_key_created_at);
        String key = context.getString(R.string.stay_regions_cache_json_key_created_at);
        assertTrue(context.getSharedPreferences(file, Context.MODE_PRIVATE).contains(key));
        // Moves the cache date back 25 hours (25 × 3 600 000 ms), more than a day, so the next
        // opening asks for the regions again.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, System.currentTimeMillis() - 25 * 3600_000L).commit();
        Screens.open(pick(search, R.id.stay_search_destination_foreground));
        assertTrue(Screens.waitFor(() -> StubServer.requests().size() > requests));
    }

    @Test
    public void datesPickARangeFromTodaySaveReturnsItResetClearsItAndCloseCancels() {
        ActivityController<StaySearchActivity> controller = openSearch();
        StaySearchActivity search = controller.get();
        Intent request = pick(search, R.id.stay_search_date_foreground);
        StaySearchDateActivity screen = Screens.open(request);
        TextView start = screen.findViewById(R.id.stay_search_date_date_start);

        // days before today cannot be picked
        clickDescribed(screen, "Mois précédent");
        clickDay(screen, "15");
        assertEquals("jj / mm / aaaa", start.getText().toString());
        clickDescribed(screen, "Mois suivant");
        clickDescribed(screen, "Mois suivant");
        // Two "next month" taps after one "previous" land on next month. Tapping the 10th and then
        // the 17th gives a seven-day range.
        LocalDate first = LocalDate.now().plusMonths(1).withDayOfMonth(10);
        clickDay(screen, "10");
        clickDay(screen, "17");
        assertEquals(String.format("10 / %02d / %d", first.getMonthValue(), first.getYear()), start.getText().toString());
        screen.findViewById(R.id.stay_search_date_save).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // Dates come back as Date objects at midnight UTC, which is how day and utc build them
        // here.
        assertEquals(utc(first), result.getSerializableExtra("dateStart"));
        assertEquals(utc(first.plusDays(7)), result.getSerializableExtra("dateEnd"));

        shadowOf(search).receiveResult(request, Activity.RESULT_OK, result);
        controller.pause().resume();
        assertTrue(Screens.texts(search).contains(label(utc(first), utc(first.plusDays(7)))));
        // Deleting the dates empties the row and removes the start date from the stored filter.
        search.findViewById(R.id.stay_search_date_delete).performClick();
        assertEquals("", ((TextView) search.findViewById(R.id.stay_search_date)).getText().toString());
        assertNull(StaysFilter.getFromSharedPreferences(context).getDateStart());

        // reset clears the range: saving then returns no dates; close returns nothing
        screen = Screens.open(pick(search, R.id.stay_search_date_foreground));
        clickDescribed(screen, "Mois suivant");
        clickDay(screen, "10");
        // Reset brings the start back to the placeholder. Saving then still returns RESULT_OK, but
        // with an intent that carries no extras.
        screen.findViewById(R.id.stay_search_date_reset).performClick();
        assertEquals("jj / mm / aaaa", ((TextView) screen.findViewById(R.id.stay_search_date_date_start)).getText().toString());
        screen.findViewById(R.id.stay_search_date_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent().getExtras());
        screen = Screens.open(pick(search, R.id.stay_search_date_foreground));
        // Close finishes the picker with RESULT_CANCELED, so no criteria come back.
        screen.findViewById(R.id.stay_search_date_date_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void numberOfPersonsReturnsAdultsChildrenAndBabies() {
        ActivityController<StaySearchActivity> controller = openSearch();
        StaySearchActivity search = controller.get();
        Intent request = pick(search, R.id.stay_search_number_of_persons_foreground);
        StaySearchNumberOfPersonsActivity screen = Screens.open(request);

        // The adults count reads 3 after one "+", so it starts at 2. Children go from 0 to 2 and
        // babies from 0 to 1, which gives the 6 persons checked below (3 + 2 + 1).
        press(screen, R.id.stay_search_number_of_persons_adults, "+");
        press(screen, R.id.stay_search_number_of_persons_children, "+");
        press(screen, R.id.stay_search_number_of_persons_children, "+");
        press(screen, R.id.stay_search_number_of_persons_babies, "+");
        screen.findViewById(R.id.stay_search_number_of_persons_save).performClick();
        int[] persons = shadowOf(screen).getResultIntent().getIntArrayExtra("numberOfPersons");
        assertEquals(asList(3, 2, 1), asList(persons[0], persons[1], persons[2]));

        shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        controller.pause().resume();
        assertTrue(Screens.texts(search).contains("6 personnes\n"));
        // the picker starts from the stored persons
        screen = Screens.open(pick(search, R.id.stay_search_number_of_persons_foreground));
        // The reopened picker shows 3 adults, the value stored by the previous save.
        assertTrue(Screens.texts(screen).contains("-\n3\n+\n"));
    }

    @Test
    public void searchWithoutDestinationOrDatesShowsTheDialogOtherwiseOpensTheList() {
        StaySearchActivity search = openSearch().get();
        search.findViewById(R.id.stay_search_button).performClick();
        // With neither destination nor dates stored, the search button only shows the dialog.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Veuillez renseigner :\n- destination ou dates", message(ShadowDialog.getLatestDialog()));

        // A destination with no dates is enough to search; the list is opened without a dateStart
        // extra.
        StaysFilter filter = new StaysFilter();
        filter.setDestination("Carnac Les Pins");
        filter.setCenterId("101");
        filter.setCenterName("Carnac Les Pins");
        filter.setNumberOfPersonsArray(new int[]{2, 1, 0});
        StaysFilter.setToSharedPreferences(filter, context);
        search = openSearch().get();
        search.findViewById(R.id.stay_search_button).performClick();
        Intent list = Screens.nextIntent();
        assertEquals(StayListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Carnac Les Pins", list.getStringExtra("destination"));
        assertEquals("101", list.getStringExtra("centerId"));
        assertEquals(2, list.getIntArrayExtra("numberOfPersons")[0]);
        assertNull(list.getSerializableExtra("dateStart"));
    }

    @Test
    public void changeOfAirTabListsTheStaysStartingWithin30DaysFromCacheForADayAndOpensTheDetail() {
        ActivityController<StaySearchActivity> controller = openSearch();
        RecyclerView grid = tab(controller.get(), "changeOfAir");
        assertTrue(Screens.waitFor(() -> grid.getAdapter() != null));
        // back on the screen twice: the grid still tells the screen of a scroll once
        controller.pause().resume().pause().resume();
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(grid, "mScrollListeners")).size());
        assertEquals(asList("Saint-Malo - Résidence Rochebonne", "Carnac - Village de la plage",
                "Hyères - Presqu'île de Giens", "Val Cenis - Chalets du Grand Pré"), names(grid, R.id.list_item_stay_name));

        // Position 2 is the Hyères stay; the tap opens its detail with code PAHYE1.
        grid.scrollToPosition(2);
        Screens.waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.list_item_stay_thumbnail).performClick();
        Intent detail = Screens.nextIntent();
        assertEquals(StayDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("PAHYE1", ((Stay) detail.getSerializableExtra("stay")).getStayCode());
        // the equipment icons are drawables found by name
        RecyclerView equipments = Screens.open(detail).findViewById(R.id.content_stay_detail_equipment_recycler_view);
        // Each of the four equipment rows must show a drawable, so every icon name resolved to a
        // resource.
        assertTrue(Screens.waitFor(() -> equipments.getChildCount() == 4));
        for (int i = 0; i < equipments.getChildCount(); i++) {
            assertTrue(((ImageView) equipments.getChildAt(i).findViewById(R.id.list_item_stay_equipment_icon)).getDrawable() != null);
        }

        // a second visit reads the cache, dated when written; a day later the list is asked again
        int requests = StubServer.requests().size();
        RecyclerView cached = tab(openSearch().get(), "changeOfAir");
        assertTrue(Screens.waitFor(() -> cached.getAdapter() != null));
        // Opening the search again from the home screen adds just one request, so the 30-day list
        // comes from the cache.
        assertEquals(requests + 1, StubServer.requests().size()); // the drawer's maintenance check only
        String file = context.getString(R.string.stay_less_than_30_days_file_key_created_at);
        String key = context.getString(R.string.stay_less_than_30_days_json_key_created_at);
        assertTrue(context.getSharedPreferences(file, Context.MODE_PRIVATE).contains(key));
        // Once the cache date is 25 hours old, the next visit adds two more requests: the home
        // screen's check again and the 30-day list.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, System.currentTimeMillis() - 25 * 3600_000L).commit();
        openSearch();
        assertTrue(Screens.waitFor(() -> StubServer.requests().size() == requests + 3));
    }

    @Test
    public void recentSearchesTabShowsTheStaysOfTheSearchesNewestFirstAndOpensTheDetail() throws Exception {
        search("Carnac Les Pins", "101", 12, 19, 2);
        // The pause keeps the two searches from sharing a second, so their newest-first order is
        // decided.
        Thread.sleep(1100); // the stays are dated to the second
        search("Annecy Les Marquisats", "302", 40, 47, 2);

        StaySearchActivity screen = openSearch().get();
        RecyclerView grid = tab(screen, "recentSearches");
        // Annecy comes first because it was searched last. The tap on position 1 therefore opens
        // Carnac, code BRCAR1.
        assertEquals(asList("Annecy - Bord du lac", "Carnac - Village de la plage"),
                names(grid, R.id.list_item_recent_search_stay_name));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_item_recent_search_stay_thumbnail).performClick();
        Intent detail = Screens.nextIntent();
        assertEquals(StayDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("BRCAR1", ((Stay) detail.getSerializableExtra("stay")).getStayCode());
    }

    // ---- helpers ----

    /** Logs in through the login screen and the stub, as the user does. */
    static void logIn() {
        // Right after logging in, the next started intent must be the home screen's.
        Screens.logIn("12345678", "Soleil2024");
        assertEquals(MainActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    /** Opens the search screen from the drawer's "book a stay" entry of the home screen. */
    static ActivityController<StaySearchActivity> openSearch() {
        // Each call builds a new home screen. The tap waits until the drawer entry has a click
        // listener, as drawer() does in StayDetailJobsTest.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        Screens.waitFor(() -> main.findViewById(R.id.nav_book_a_stay).hasOnClickListeners());
        main.findViewById(R.id.nav_book_a_stay).performClick();
        Intent intent = Screens.nextIntent();
        assertEquals(StaySearchActivity.class.getName(), intent.getComponent().getClassName());
        // The search screen is built from the exact intent the drawer entry started, so any extras
        // it holds are kept.
        return Robolectric.buildActivity(StaySearchActivity.class, intent).setup();
    }

    /** Stores the criteria as the pickers leave them, searches from the search screen and waits for the reply. */
    static StayListActivity search(String destination, String centerId, int fromDay, int toDay, int adults) {
        // The centre name is set to the destination, since the destination picker returns the same
        // text for both when a centre is chosen. Only adults are set; children and babies stay at
        // 0. For example, ("Bretagne", null, 12, 19, 2) stores a week starting 12 days out for 2
        // adults.
        StaysFilter filter = new StaysFilter();
        filter.setDestination(destination);
        filter.setCenterId(centerId);
        filter.setCenterName(destination);
        filter.setDateStart(day(fromDay));
        filter.setDateEnd(day(toDay));
        filter.setNumberOfPersonsArray(new int[]{adults, 0, 0});
        StaysFilter.setToSharedPreferences(filter, RuntimeEnvironment.getApplication());
        openSearch().get().findViewById(R.id.stay_search_button).performClick();
        StayListActivity list = Screens.open(Screens.nextIntent());
        // The hidden progress bar marks that the results have been answered.
        assertTrue(Screens.waitFor(() -> list.findViewById(R.id.stayListProgressBar).getVisibility() == View.GONE));
        return list;
    }

    /** The day, today + n, at 00:00 UTC, as the date picker gives it. */
    static Date day(int n) {
        // day(0) is today at 00:00 UTC and day(-3) is three days earlier, both in the same form as
        // the dates the picker returns.
        return utc(LocalDate.now().plusDays(n));
    }

    private static Date utc(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    private static String label(Date start, Date end) {
        // Builds the search screen's dates line in the default locale, as two "dd MMMM" dates
        // joined by " - " and ended by a period.
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        return format.format(start) + " - " + format.format(end) + ".";
    }

    static List<String> names(RecyclerView grid, int id) {
        List<String> names = new ArrayList<>();
        // As in tile(), each position is scrolled into view and waited for before its recycled row
        // is read, so names of rows off screen are collected too.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            int position = i;
            grid.scrollToPosition(position);
            Screens.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
            names.add(((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString());
        }
        return names;
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the platform's message view in alert dialogs.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent pick(Activity search, int row) {
        search.findViewById(row).performClick();
        // Reading the next started activity for result also takes it off the shadow's queue, so
        // each picker is taken only once.
        return shadowOf(search).getNextStartedActivityForResult().intent;
    }

    private static RecyclerView tab(StaySearchActivity search, String name) {
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            // The tab fragments are StaySearchFragments told apart by their "tab" argument; the
            // fragment's view must already exist.
            if (fragment instanceof StaySearchFragment && name.equals(fragment.getArguments().getString("tab"))) {
                return fragment.getView().findViewById(R.id.content_stay_search_recycler_view);
            }
        }
        throw new AssertionError("no tab " + name);
    }

    private static void assertSuggestions(AutoCompleteTextView field, String typed, String... expected) {
        field.setText(typed);
        List<String> wanted = asList(expected);
        List<String> shown = new ArrayList<>();
        // The wait holds until the suggestions equal the expected names exactly, in the same order
        // and with nothing extra.
        assertTrue(shown.toString(), Screens.waitFor(() -> {
            shown.clear();
            for (int i = 0; field.getAdapter() != null && i < field.getAdapter().getCount(); i++) {
                shown.add(field.getAdapter().getItem(i).toString());
            }
            return shown.equals(wanted);
        }));
    }

    private static void clickDescribed(Activity screen, String description) {
        ArrayList<View> found = new ArrayList<>();
        // The first view whose content description matches is clicked; if none matches, get(0)
        // throws.
        screen.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Taps the first cell showing that day number: the shown month's own day. */
    private static void clickDay(Activity screen, String day) {
        ViewGroup calendar = screen.findViewById(R.id.stay_search_calendar);
        // The search for day cells starts at the calendar's third child.
        for (int row = 2; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                if (((TextView) week.getChildAt(i)).getText().toString().equals(day)) {
                    week.getChildAt(i).performClick();
                    return;
                }
            }
        }
    }

    private static void press(Activity screen, int picker, String button) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewById(picker).findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches text that contains the label, and the first view found is
        // clicked, for example the picker's "+".
        found.get(0).performClick();
    }
}
