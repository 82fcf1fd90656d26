/*
 * Robolectric tests of the results screen, which StaySearchJobsTest.search reaches by storing the
 * criteria and tapping search, against a stub server that is started and logged into before each
 * test. They check which stays the grid lists for a place, period and number of persons, the error
 * dialogs, the widening offered when nothing is found, the filter panels, and the switch to the
 * map. assertGrid waits until the shown names and the adapter's count both match what is expected,
 * in order. widen taps a no-result message and waits until the progress bar is hidden again.
 */
package fr.lanroren.maccas;

import static fr.lanroren.maccas.StaySearchJobsTest.logIn;
import static fr.lanroren.maccas.StaySearchJobsTest.message;
import static fr.lanroren.maccas.StaySearchJobsTest.search;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fr.lanroren.maccas.ui.activity.stay.StayListActivity;
import fr.lanroren.maccas.ui.components.CustomSupportMapFragment;
import stubs.server.StubServer;

/** The stay search: the results of SearchSejour, their filters and the map mode. */
@RunWith(RobolectricTestRunner.class)
public class StayResultsJobsTest {

    /** The stays of the stub open between day 1 and day 120, in its order. */
    private static final String[] ALL = {"Carnac - Village de la plage", "Carnac - Mobil-homes des Pins",
            "Saint-Malo - Résidence Rochebonne", "Hyères - Presqu'île de Giens", "Hyères - Arrière-saison",
            "Sanary - Portissol", "Val Cenis - Chalets du Grand Pré", "Annecy - Bord du lac"};

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Logging in after the server starts stores a token that this server knows; the searches
        // send it.
        logIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resultsShowTheStaysOfThePlaceOpenInThePeriodForThatManyPersons() {
        // Days are offsets from today, so 12 to 19 is a week that starts 12 days out, here for 2
        // adults. With 6 adults, only Carnac remains.
        StayListActivity list = search("Bretagne", null, 12, 19, 2);
        assertGrid(list, "Carnac - Village de la plage", "Saint-Malo - Résidence Rochebonne");

        list = search("Bretagne", null, 12, 19, 6);
        assertGrid(list, "Carnac - Village de la plage");
    }

    @Test
    public void failedRepliesOpenTheErrorDialogs() throws Exception {
        // a new server knows no session: the stored token is refused
        server.stop();
        server = Screens.startServer();
        search("Bretagne", null, 12, 19, 2);
        assertDialog("Le serveur n'a pas pu traiter la demande. Veuillez réessayer plus tard.");

        // With no server running at all, the request itself fails, and the generic dialog is shown
        // instead of the server's refusal.
        server.stop();
        search("Bretagne", null, 12, 19, 2);
        assertDialog("Une erreur inattendue est survenue");
    }

    @Test
    public void noResultWidensThePeriodByFortyFiveDaysThenDropsTheDestination() {
        // nothing at Carnac from day 1 to 3; up to day 48 both of its stays are open
        StayListActivity list = search("Carnac Les Pins", "101", 1, 3, 2);
        TextView fromDestination = list.findViewById(R.id.no_availability_found_from_destination);
        assertEquals("Aucune disponibilité trouvée pour la destination Carnac Les Pins", fromDestination.getText().toString());
        assertTrue(fromDestination.isShown());
        widen(list, R.id.no_availability_found_from_destination);
        assertGrid(list, "Carnac - Village de la plage", "Carnac - Mobil-homes des Pins");

        // no Carnac stay takes 7 persons, whatever the period; elsewhere two do
        list = search("Carnac Les Pins", "101", 30, 37, 7);
        // For 7 persons the wider period still finds nothing at the centre, so the next message
        // offers to drop the destination, and that search lists stays elsewhere.
        widen(list, R.id.no_availability_found_from_destination);
        assertTrue(list.findViewById(R.id.no_availability_found_from_center).isShown());
        widen(list, R.id.no_availability_found_from_center);
        assertGrid(list, "Hyères - Presqu'île de Giens", "Val Cenis - Chalets du Grand Pré");

        // none takes 11 persons anywhere: the last message asks for other criteria
        list = search("Carnac Les Pins", "101", 30, 37, 11);
        widen(list, R.id.no_availability_found_from_destination);
        widen(list, R.id.no_availability_found_from_center);
        // When both widenings fail, only the message about the requested period is left.
        assertTrue(list.findViewById(R.id.content_stay_list_no_availability_found_from_requested_period).isShown());
    }

    @Test
    public void filtersNarrowTheGridAndANoMatchGivesTheToast() {
        // No destination and days 1 to 120 give every stay of the stub, in the order ALL lists
        // them.
        StayListActivity list = search(null, null, 1, 120, 2);
        assertGrid(list, ALL);

        toggle(list, R.id.stay_list_filter_environment, R.id.stay_list_filter_data_environment_foreground, "Montagne");
        assertGrid(list, "Val Cenis - Chalets du Grand Pré");
        // Tapping the same filter a second time clears it, and the full list comes back.
        toggle(list, R.id.stay_list_filter_environment, R.id.stay_list_filter_data_environment_foreground, "Montagne");
        assertGrid(list, ALL);

        toggle(list, R.id.stay_list_filter_type_of_accommodation, R.id.stay_list_filter_data_type_of_accommodation_foreground, "Appartement");
        assertGrid(list, "Saint-Malo - Résidence Rochebonne", "Hyères - Arrière-saison", "Sanary - Portissol", "Annecy - Bord du lac");
        // PMR keeps the stays of centres with adapted housing, with the other filters (AND)
        list.findViewById(R.id.stay_list_filter_equipment).performClick();
        list.findViewById(R.id.stay_list_filter_equipment_handicapped_toggle_button).performClick();
        assertGrid(list, "Hyères - Arrière-saison");
        assertTrue(!list.findViewById(R.id.stay_list_filter_data_equipment_foreground).isShown());

        toggle(list, R.id.stay_list_filter_equipment, R.id.stay_list_filter_data_equipment_foreground, "Wifi");
        // Wifi on top of Appartement and PMR leaves no stay. The toast uses its own layout, so its
        // text is read from its simple_text_view.
        assertGrid(list);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.simple_text_view);
        assertEquals("Aucun séjour ne correspond à vos critères", toast.getText().toString());
    }

    @Test
    public void displayModeShowsTheMapFragmentAndBringsTheListBack() {
        StayListActivity list = search("Bretagne", null, 12, 19, 2);
        View grid = list.findViewById(R.id.content_stay_list_recycler_view);
        View map = list.findViewById(R.id.content_stay_list_frame_layout_map_view);
        Fragment fragment = list.getSupportFragmentManager().findFragmentById(R.id.content_stay_list_fragment_map_view);

        // The same button switches the grid out for the map and switches it back.
        list.findViewById(R.id.stay_list_display_mode).performClick();
        assertTrue(fragment instanceof CustomSupportMapFragment && fragment.isAdded());
        assertTrue(map.isShown() && fragment.getView().isShown());
        assertEquals(View.GONE, grid.getVisibility());
        list.findViewById(R.id.stay_list_display_mode).performClick();
        assertEquals(View.GONE, map.getVisibility());
        assertTrue(grid.isShown());
    }

    // ---- helpers ----

    private static void assertGrid(StayListActivity list, String... expected) {
        RecyclerView grid = list.findViewById(R.id.content_stay_list_recycler_view);
        List<String> shown = new ArrayList<>();
        assertTrue(shown.toString(), Screens.waitFor(() -> {
            shown.clear();
            // The loop stops while no adapter is set, so the wait goes on until one is. Children
            // alone could miss rows off screen, so the adapter's item count must also equal the
            // number of expected names.
            for (int i = 0; grid.getAdapter() != null && i < grid.getChildCount(); i++) {
                shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.list_item_stay_name)).getText().toString());
            }
            return shown.equals(asList(expected)) && grid.getAdapter().getItemCount() == expected.length;
        }));
    }

    private static void assertDialog(String text) {
        // Only the latest dialog is checked, and its message must match exactly; a dialog with
        // other text keeps the wait going.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()).equals(text)));
    }

    private static void widen(StayListActivity list, int message) {
        list.findViewById(message).performClick();
        // A hidden progress bar marks that the widened search has been answered.
        assertTrue(Screens.waitFor(() -> list.findViewById(R.id.stayListProgressBar).getVisibility() == View.GONE));
    }

    /** Opens the filter panel of the category and taps the filter of that name, which closes the panel. */
    private static void toggle(StayListActivity list, int category, int panel, String name) {
        list.findViewById(category).performClick();
        RecyclerView filters = list.findViewById(panel);
        ToggleButton[] found = new ToggleButton[1];
        // The filter is found by its button text among the panel's shown rows, and the last row
        // that matches is kept. The name is the message of the assertion if no row matches.
        assertTrue(name, Screens.waitFor(() -> {
            for (int i = 0; i < filters.getChildCount(); i++) {
                ToggleButton button = filters.getChildAt(i).findViewById(R.id.list_item_stay_filter_toggle_button);
                if (button.getText().toString().equals(name)) {
                    found[0] = button;
                }
            }
            return found[0] != null;
        }));
        found[0].performClick();
    }
}
