/*
 * Robolectric tests that drive the stay detail screen against a stub server that is started before
 * each test and stopped after it. They cover the detail's contents, its share, contact, call and
 * route actions, and the favourites list. Package-visible static helpers log in through the login
 * screen, open the home drawer, reach the 30-day ("changeOfAir") tab of a fresh search screen,
 * find a tile by stay name and open its detail, and fetch one stay through Api.getStay. Most steps
 * pass between screens by taking the next started intent and opening it through Screens, so each
 * test follows the user's path: log in, reach the grid, open the detail, act.
 */
package fr.lanroren.maccas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.applikeysolutions.cosmocalendar.view.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.interfaces.RestDelegate;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.activity.LoginActivity;
import fr.lanroren.maccas.ui.activity.stay.StayDetailActivity;
import fr.lanroren.maccas.ui.activity.stay.StayFavoritesActivity;
import fr.lanroren.maccas.ui.activity.stay.StaySearchActivity;
import stubs.server.StubServer;

/** Stay detail, share and contact, favourites; and the helpers that the stay tests share. */
@RunWith(RobolectricTestRunner.class)
public class StayDetailJobsTest {

    /**
     * A new stub server for each test; tearDown stops it, so no state is carried from one test to
     * the next.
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

    /** Logs in through the login screen; returns the home screen's intent. */
    static Intent login(String nia, String password) {
        // The wait for the login screen to be finishing comes before the intent is read, so the
        // intent taken is the one that screen starts as it leaves.
        LoginActivity login = Screens.logIn(nia, password);
        assertTrue(Screens.waitFor(login::isFinishing));
        return Screens.nextIntent();
    }

    /**
     * The same credentials as StaySearchJobsTest.logIn.
     */
    static Intent login() {
        return login("12345678", "Soleil2024");
    }

    /** Opens the home screen's drawer (which binds its entries) and taps the entry. */
    static void drawer(Activity main, int entry) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The entries get their click listeners only after the drawer has opened and bound them,
        // so the tap waits for a listener; a click made earlier would do nothing.
        assertTrue(Screens.waitFor(() -> main.findViewById(entry).hasOnClickListeners()));
        main.findViewById(entry).performClick();
    }

    /** The 30-day tab of the search screen, once its tiles are shown. */
    static RecyclerView thirtyDays() {
        // A fresh search screen, run through its full lifecycle; its tabs are fragments told apart
        // by their "tab" argument.
        StaySearchActivity search = Robolectric.buildActivity(StaySearchActivity.class).setup().get();
        // A one-element array lets the lambda hand back the grid it found.
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(Screens.waitFor(() -> {
            for (Fragment f : search.getSupportFragmentManager().getFragments()) {
                // Only fragments whose view already exists are checked. The grid counts as ready
                // only once it has at least one child row, that is, once the stays are shown.
                if (f.getView() != null && "changeOfAir".equals(f.getArguments().getString("tab"))) {
                    grid[0] = f.getView().findViewById(R.id.content_stay_search_recycler_view);
                }
            }
            return grid[0] != null && grid[0].getChildCount() > 0;
        }));
        return grid[0];
    }

    /** The row of a grid showing the stay of that name. */
    static View tile(RecyclerView grid, String name) {
        // The loop walks adapter items rather than children, because rows are recycled: each
        // position is scrolled into view before its holder is read. For example, with four stays
        // and two rows on screen, position 3 is scrolled to before its name is compared.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            // The condition is already true, so this call matters only for its side effects, which
            // come before the scrolled row's holder is looked up.
            Screens.waitFor(() -> true);
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(text(row, R.id.list_item_stay_name))) {
                return row;
            }
        }
        // The name must match exactly, accents included; a name with no match fails the test.
        throw new AssertionError("no tile " + name);
    }

    /** Opens the detail of a stay from its 30-day tile. */
    static StayDetailActivity detail(RecyclerView grid, String name) {
        // The thumbnail tap starts the detail screen. Its intent carries the Stay as the "stay"
        // extra, which the tests read back.
        tile(grid, name).findViewById(R.id.list_item_stay_thumbnail).performClick();
        return Screens.open(Screens.nextIntent());
    }

    /** A stay as the app asks it (Api.getStay, GetSejour/{code}). */
    static Stay stay(Activity activity, String code) {
        // The token and device id come from the user stored at login, so a login must have run
        // before this is called.
        User user = User.getFromSharedPreferences(activity);
        // The slot holds either the Stay on success or the message on error. The wait ends on
        // whichever arrives, and an error then fails the cast with a ClassCastException.
        Object[] result = new Object[1];
        Api.getStay(activity, user.getToken(), user.getDeviceId(), code, new RestDelegate() {
            public void onSuccess(Object stay) {
                result[0] = stay;
            }

            public void onError(String message) {
                result[0] = message;
            }
        });
        assertTrue(Screens.waitFor(() -> result[0] != null));
        return (Stay) result[0];
    }

    /** Shows the month of that day in a calendar view and taps the day (only an enabled day reacts). */
    static void pick(View calendarView, Calendar day) {
        ((CalendarView) calendarView).setCurrentMonth(day.getTime());
        // The month is set first so that the day's cells exist. findViewsWithText matches text
        // that contains the number, so "5" also finds "15" and "25". The exact comparison keeps
        // only the cells showing "5", and every such cell is clicked.
        String text = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        ArrayList<View> cells = new ArrayList<>();
        calendarView.findViewsWithText(cells, text, View.FIND_VIEWS_WITH_TEXT);
        for (View cell : cells) {
            if (((TextView) cell).getText().toString().equals(text)) {
                cell.performClick();
            }
        }
    }

    /**
     * Today plus the given number of days, in the default time zone and keeping the current time
     * of day. This differs from StaySearchJobsTest.day, which gives midnight UTC. For example,
     * inDays(-1) is yesterday at this hour.
     */
    static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** The message of the dialog shown last (once one shows). */
    static String dialogMessage() {
        // The wait needs a dialog that exists and is showing, so a dialog that was already
        // dismissed does not count.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static int icon(ImageView view) {
        // Gives the resource id the drawable was created from, so icons compare as R.drawable ids
        // such as like and like_inactif.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Searches from the decor view, so an id anywhere in the activity's window is found.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailFromAThirtyDayTileShowsTheStay() {
        // The returned intent is not needed here; only the session stored by the login matters to
        // the screens opened next.
        login();
        StayDetailActivity detail = detail(thirtyDays(), "Saint-Malo - Résidence Rochebonne");

        // The expected dates are formatted from the Stay the detail received, so the check does
        // not depend on today's date. The two formatted days are joined by a bare "-".
        Stay stay = (Stay) detail.getIntent().getSerializableExtra("stay");
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        assertEquals(day.format(stay.getStartDate()) + "-" + day.format(stay.getEndDate()), text(detail, R.id.stay_detail_date));
        assertEquals("Saint-Malo - Résidence Rochebonne", text(detail, R.id.stay_detail_name));
        assertEquals("Appartements face à la mer, au pied de la digue.", text(detail, R.id.stay_detail_description));
        assertEquals("Accueil tous les jours de 9 h à 18 h.", text(detail, R.id.content_stay_detail_service_detail));
        // The trailing space is part of the shown text.
        assertEquals("gare de Saint-Malo à 2 km. ", text(detail, R.id.content_stay_detail_access_by_train_detail));
        assertEquals("N137 depuis Rennes, direction Rochebonne.", text(detail, R.id.content_stay_detail_access_by_road_detail));
        // photos, equipment (Wifi, Lave-linge) and services (Parking) of the centre
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.stay_detail_carousel)).getChildCount());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.content_stay_detail_equipment_recycler_view)).getChildCount());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.content_stay_detail_service_recycler_view)).getChildCount());
        // the map opens (it draws nothing here)
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.content_stay_detail_access_fragment_map_view).isAdded());
        // no saved search: no number of persons
        assertEquals("0", text(detail, R.id.stay_detail_number_of_persons));
    }

    @Test
    public void shareContactCallAndRouteLeaveTheDetail() {
        // The result of login is ignored; the later screens only need the stored session.
        login();
        RecyclerView grid = thirtyDays();
        // The grid's own email action on a tile shares the stay without opening its detail.
        tile(grid, "Carnac - Village de la plage").findViewById(R.id.list_item_stay_thumbnail_email).performClick();
        Intent gridShare = Screens.nextIntent();
        assertEquals("Carnac - Village de la plage", gridShare.getStringExtra(Intent.EXTRA_SUBJECT));
        StayDetailActivity detail = detail(grid, "Saint-Malo - Résidence Rochebonne");
        Stay stay = (Stay) detail.getIntent().getSerializableExtra("stay");
        // The link is built from the year and season of the Saint-Malo stay, and the Carnac share
        // is checked against that same prefix followed by its own code, BRCAR1.
        String link = "http://holidays.example/espace_vacances.php/sejour/fiche/" + stay.getYear() + "/" + stay.getSeason() + "/";
        assertTrue(gridShare.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link + "BRCAR1"));

        detail.findViewById(R.id.stay_detail_share).performClick();
        Intent share = Screens.nextIntent();
        // Sharing from the detail uses ACTION_SENDTO, with "Séjour " in front of the name as the
        // subject.
        assertEquals(Intent.ACTION_SENDTO, share.getAction());
        assertEquals("Séjour Saint-Malo - Résidence Rochebonne", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link + "BRSTM1"));

        // The contact button is enabled for this stay, and its intent addresses the centre's
        // mailbox.
        assertTrue(detail.findViewById(R.id.stay_detail_contact).isEnabled());
        detail.findViewById(R.id.stay_detail_contact).performClick();
        Intent contact = Screens.nextIntent();
        assertArrayEquals(new String[]{"saint-malo@centres.social-portal.example"}, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Demande de renseignements", contact.getStringExtra(Intent.EXTRA_SUBJECT));

        // call: CALL_PHONE is asked first, the dialler opens once it is granted
        detail.findViewById(R.id.stay_detail_call).performClick();
        // The first tap starts the permission request, which Robolectric records as a
        // REQUEST_PERMISSIONS intent; no dial intent is started yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.nextIntent().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        // The grant is recorded in the shadow application before the callback runs, so the
        // permission also reads as granted while onRequestPermissionsResult is handled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The dial intent appears only after the callback, with the centre's number as a tel: URI.
        Intent dial = Screens.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02 99 40 20 20", dial.getDataString());

        detail.findViewById(R.id.stay_detail_route).performClick();
        // The route opens a geo: URI at 0,0 whose query holds the centre's latitude and longitude.
        assertEquals("geo:0,0?q=48.6493,-1.987", Screens.nextIntent().getDataString());
    }

    @Test
    public void favouritesAreAddedToggledListedByNameAndRemoved() {
        // The home screen is kept open so that its drawer can be used twice in this test.
        Activity main = Screens.open(login());
        drawer(main, R.id.nav_my_favorite_stays);
        // With no favourites stored yet, the favourites screen only shows a toast.
        Screens.openNext();
        assertEquals("Vous n'avez aucun séjour en favori", ShadowToast.getTextOfLatestToast());

        RecyclerView grid = thirtyDays();
        ImageView add = detail(grid, "Saint-Malo - Résidence Rochebonne").findViewById(R.id.stay_detail_add_to_favorite);
        // like means the stay is not yet a favourite. The first tap adds it and switches the icon
        // to like_inactif. A second tap leaves the icon as it is and only shows the "already in
        // your favourites" toast.
        assertEquals(R.drawable.like, icon(add));
        add.performClick();
        assertEquals("Séjour ajouté à vos favoris", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.like_inactif, icon(add));
        add.performClick();
        assertEquals("Ce séjour est déjà dans vos favoris", ShadowToast.getTextOfLatestToast());

        // toggled from the 30-day grid: on for three, then off again for one
        for (String name : new String[]{"Val Cenis - Chalets du Grand Pré", "Carnac - Village de la plage", "Hyères - Presqu'île de Giens"}) {
            // The favourite button of each tile is reached by first opening that tile's action
            // dots. tile is called again because the grid may scroll between the two taps.
            tile(grid, name).findViewById(R.id.list_item_stay_action_dots).performClick();
            tile(grid, name).findViewById(R.id.list_item_stay_thumbnail_favorite).performClick();
        }
        // After the loop, Hyères shows like_inactif because it was added. One more tap removes it,
        // which leaves Saint-Malo, Val Cenis and Carnac as favourites.
        ImageView hyeres = tile(grid, "Hyères - Presqu'île de Giens").findViewById(R.id.list_item_stay_thumbnail_favorite);
        assertEquals(R.drawable.like_inactif, icon(hyeres));
        hyeres.performClick();
        assertEquals(R.drawable.like, icon(hyeres));

        drawer(main, R.id.nav_my_favorite_stays);
        RecyclerView list = Screens.openNext().findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.list_item_stay_name));
        }
        // The list is in name order, not in the order the stays were added (Saint-Malo, Val Cenis,
        // Carnac).
        assertEquals(List.of("Carnac - Village de la plage", "Saint-Malo - Résidence Rochebonne", "Val Cenis - Chalets du Grand Pré"), names);

        // tile also works on the favourites list, because its rows use the same item ids as the
        // grid.
        View carnac = tile(list, "Carnac - Village de la plage");
        carnac.findViewById(R.id.list_item_stay_action_dots).performClick();
        // opening another row's actions closes Carnac's, whose photo opens the detail again
        tile(list, "Val Cenis - Chalets du Grand Pré").findViewById(R.id.list_item_stay_action_dots).performClick();
        assertTrue(carnac.findViewById(R.id.list_item_stay_thumbnail).isClickable());
        carnac.findViewById(R.id.list_item_stay_action_dots).performClick();
        carnac.findViewById(R.id.list_item_stay_thumbnail_email).performClick();
        // The share text of a favourite also carries the stay code.
        assertTrue(Screens.nextIntent().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("/BRCAR1"));
        carnac.findViewById(R.id.list_item_stay_thumbnail_favorite).performClick();
        // Removing Carnac drops it from the list at once, from three rows to two. A freshly opened
        // favourites screen also lists two, so the removal was stored.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView reopened = Screens.open(new Intent(main, StayFavoritesActivity.class)).findViewById(R.id.recyclerView);
        assertEquals(2, reopened.getAdapter().getItemCount());
    }

    @Test
    public void aFavouriteIsKnownByYearSeasonAndStayCode() {
        login();
        RecyclerView grid = thirtyDays();
        // The grid's context is the search activity, which serves as the starting point for the
        // later requests and intents.
        Activity search = (Activity) grid.getContext();
        detail(grid, "Carnac - Village de la plage").findViewById(R.id.stay_detail_add_to_favorite).performClick();

        // the same stay asked again (GetSejour) is known; the same code in another year, or another code, is not
        Stay again = stay(search, "BRCAR1");
        // Only the same year, season and code count as the stored favourite. The same code with
        // the year raised by one, or another code, shows like.
        assertEquals(R.drawable.like_inactif, favouriteIcon(search, again));
        // The year is held as a string, so it is parsed, incremented and written back; year N
        // becomes N+1.
        again.setYear(String.valueOf(Integer.parseInt(again.getYear()) + 1));
        assertEquals(R.drawable.like, favouriteIcon(search, again));
        assertEquals(R.drawable.like, favouriteIcon(search, stay(search, "BRCAR2")));
    }

    private static int favouriteIcon(Activity from, Stay stay) {
        // The detail is opened straight from an intent carrying the stay, without the grid, and
        // only its favourite icon is read.
        Activity detail = Screens.open(new Intent(from, StayDetailActivity.class).putExtra("stay", stay));
        return icon(detail.findViewById(R.id.stay_detail_add_to_favorite));
    }
}
