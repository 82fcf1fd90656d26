/*
 * Robolectric tests of the main screen reached by a real login against the stub server: drawer
 * header, sub-menus, module entries with their maintenance checks, direct links, the bottom bar
 * and log out. Each test logs in through mainScreen, opens the drawer with the toolbar button,
 * presses entries and checks the started intents, the dialogs and the stub's request list. ENTRIES
 * is read index by index alongside one array of screens and another of module names, so its order
 * and theirs must stay the same.
 */
package fr.lanroren.maccas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.lanroren.maccas.model.Insurance;
import fr.lanroren.maccas.model.StayMyBooking;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.ui.activity.CateringActivity2;
import fr.lanroren.maccas.ui.activity.InsuranceActivity;
import fr.lanroren.maccas.ui.activity.LegalNoticeActivity;
import fr.lanroren.maccas.ui.activity.LoginActivity;
import fr.lanroren.maccas.ui.activity.MaCmcasActivity;
import fr.lanroren.maccas.ui.activity.MainActivity;
import fr.lanroren.maccas.ui.activity.MyProfileActivity;
import fr.lanroren.maccas.ui.activity.SimpleWebViewActivity;
import fr.lanroren.maccas.ui.activity.TicketingActivity;
import fr.lanroren.maccas.ui.activity.stay.StayFavoritesActivity;
import fr.lanroren.maccas.ui.activity.stay.StayMyBookingListActivity;
import fr.lanroren.maccas.ui.activity.stay.StaySearchActivity;
import stubs.server.StubServer;

/** The main screen (drawer, bottom bar, home screen) and log out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Request line of the maintenance check that each module entry makes before opening its
     * screen.
     */
    private static final String MAINTENANCE = "GET /api/rubrique/maintenance/infos";
    /** The module entries of the drawer (the header's initials open the profile) and of the home screen. */
    private static final int[] ENTRIES = {R.id.nav_book_a_stay, R.id.nav_my_bookings, R.id.nav_my_favorite_stays,
            R.id.nav_ticketing, R.id.nav_my_tickets, R.id.nav_catering, R.id.nav_insurances, R.id.my_profile_initials,
            R.id.main_infos, R.id.main_bookstore};

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new stub server for each test, stopped in @After even on failure.
        server = Screens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void drawerHeaderShowsTheLoggedInUser() {
        // This stub user's first and last name give the two initials, and their full name and
        // e-mail fill the header.
        MainActivity main = mainScreen("87654321", "Montagne88");
        openDrawer(main);

        assertEquals("JM", text(main, R.id.my_profile_initials));
        assertEquals("Jean MARTIN", text(main, R.id.my_profile_user_name));
        assertEquals("jean.martin@mail.example", text(main, R.id.my_profile_user_email));
    }

    @Test
    public void staysAndTicketingEntriesOpenAndCloseTheirSubMenus() {
        MainActivity main = mainScreen("12345678", "Soleil2024");
        openDrawer(main);

        // The title and the arrow image of each section both toggle its sub-menu: the first press
        // shows it and the second hides it.
        main.findViewById(R.id.menu_stays).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.submenu_stays).getVisibility());
        main.findViewById(R.id.menu_stays_image).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.submenu_stays).getVisibility());
        main.findViewById(R.id.menu_ticketing_image).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.submenu_ticketing).getVisibility());
        main.findViewById(R.id.menu_ticketing).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.submenu_ticketing).getVisibility());
    }

    @Test
    public void moduleEntriesOpenTheirScreensAfterTheMaintenanceCheck() {
        MainActivity main = mainScreen("12345678", "Soleil2024");
        openDrawer(main);
        // Indexed like ENTRIES. Both ticketing entries open TicketingActivity and differ by the
        // myAccount extra. Both home entries open SimpleWebViewActivity and differ by the
        // WEB_VIEW_TYPE extra.
        Class<?>[] screens = {StaySearchActivity.class, StayMyBookingListActivity.class, StayFavoritesActivity.class,
                TicketingActivity.class, TicketingActivity.class, CateringActivity2.class, InsuranceActivity.class,
                MyProfileActivity.class, SimpleWebViewActivity.class, SimpleWebViewActivity.class};
        for (int i = 0; i < ENTRIES.length; i++) {
            main.findViewById(ENTRIES[i]).performClick();
            Intent intent = next(screens[i]);
            if (ENTRIES[i] == R.id.nav_my_tickets) {
                assertNotNull(intent.getStringExtra("myAccount"));
            } else if (ENTRIES[i] == R.id.main_infos || ENTRIES[i] == R.id.main_bookstore) {
                assertEquals(ENTRIES[i] == R.id.main_infos ? SimpleWebViewActivity.WebViewType.JOURNAL
                        : SimpleWebViewActivity.WebViewType.BOOKSTORE, intent.getSerializableExtra(SimpleWebViewActivity.WEB_VIEW_TYPE));
            }
        }
        // Request 0 is the login, then one maintenance check per entry: with ten entries, requests
        // 1 to 10 are all MAINTENANCE.
        assertEquals(Collections.nCopies(ENTRIES.length, MAINTENANCE), StubServer.requests().subList(1, ENTRIES.length + 1));
    }

    @Test
    public void moduleUnderMaintenanceShowsTheStubsMessageForThatModule() {
        MainActivity main = mainScreen("12345678", "Soleil2024");
        openDrawer(main);
        // The stub's module key for each entry, in ENTRIES order. The three stay entries share
        // "stays" and the two ticketing ones share "tickets".
        String[] modules = {"stays", "stays", "stays", "tickets", "tickets", "catering", "insurances", "profil", "journal", "lib"};
        for (int i = 0; i < ENTRIES.length; i++) {
            // The index in the message makes each dialog distinct, so a dialog left over from the
            // entry before cannot pass.
            StubServer.setMaintenance(modules[i], true, "En maintenance : " + modules[i] + " " + i);
            main.findViewById(ENTRIES[i]).performClick();
            // Waits because the maintenance check answers in the background before the dialog
            // shows.
            assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()));
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("En maintenance : " + modules[i] + " " + i,
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Turns this module's flag off again, so the next entry is blocked only by its own
            // module.
            StubServer.setMaintenance(modules[i], false, "");
        }
        // A module under maintenance shows only the dialog and starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void myCmcasLegalNoticeAndSocialLinksOpenDirectly() {
        MainActivity main = mainScreen("12345678", "Soleil2024");
        openDrawer(main);

        // These entries open without a maintenance check: the final assertion finds only the login
        // request.
        main.findViewById(R.id.nav_my_cmcas).performClick();
        next(MaCmcasActivity.class);
        main.findViewById(R.id.nav_legale_notice).performClick();
        next(LegalNoticeActivity.class);
        int[] links = {R.id.nav_facebook, R.id.nav_vimeo, R.id.nav_twitter, R.id.nav_web, R.id.nav_sound_cloud};
        int[] addresses = {R.string.menu_facebook_link, R.string.menu_vimeo_link, R.string.menu_twitter_link,
                R.string.menu_web_link, R.string.menu_sound_cloud};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            // Each social link starts an ACTION_VIEW intent whose data is the link's string
            // resource.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(app.getString(addresses[i])), intent.getData());
        }
        assertEquals(1, StubServer.requests().size());
    }

    @Test
    public void bottomBarSwitchesBetweenTheMainScreenAndTheProfile() {
        MainActivity main = mainScreen("12345678", "Soleil2024");
        BottomNavigationView bar = main.findViewById(R.id.navigation);
        assertTrue(bar.getMenu().findItem(R.id.navigation_main).isChecked());
        // later layouts of the bar (the keyboard showing, ...) add no keyboard listener
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        int listeners = callbacks.size();
        for (int i = 0; i < 3; i++) {
            bar.requestLayout();
            // Waits until the requested layout pass has run.
            Screens.waitFor(() -> !bar.isLayoutRequested());
        }
        assertEquals(listeners, callbacks.size());

        // Selecting the profile item opens the profile screen.
        bar.setSelectedItemId(R.id.navigation_user_profile);
        MyProfileActivity profile = Screens.open(next(MyProfileActivity.class));
        // the <fragment> tag gives its id to the bar, the fragment's root view
        BottomNavigationView profileBar = profile.findViewById(R.id.navigation_fragment);
        assertTrue(profileBar.getMenu().findItem(R.id.navigation_user_profile).isChecked());

        // Selecting main again opens the main screen and finishes the profile.
        profileBar.setSelectedItemId(R.id.navigation_main);
        next(MainActivity.class);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logoutEndsTheTokenOpensLoginAndClearsTheCaches() throws IOException {
        // A third stub user, so this session's token is its own.
        MainActivity main = mainScreen("11223344", "Ocean1234");
        String token = User.getFromSharedPreferences(app).getToken();
        // 200 shows the token is live before the logout.
        assertEquals(200, contractsStatus(token));
        // Empty lists still count as cached, since the getters return non-null for them until log
        // out clears them.
        StayMyBooking.setCacheToSharedPreferences(new ArrayList<>(), app);
        Insurance.setCacheToSharedPreferences(new ArrayList<>(), app);
        assertNotNull(StayMyBooking.getCacheFromSharedPreferences(app));
        openDrawer(main);

        main.findViewById(R.id.logout).performClick();
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
        // 401 shows the logout ended the token on the server, not only on the device.
        assertEquals(401, contractsStatus(token));
        assertNull(StayMyBooking.getCacheFromSharedPreferences(app));
        assertNull(Insurance.getCacheFromSharedPreferences(app));
        String ws = "/routing/router.svc/rest/";
        // Login POST, contracts check GET, logout POST, contracts check GET. The query is not part
        // of the recorded lines.
        assertEquals(List.of("POST " + ws, "GET " + ws, "POST " + ws, "GET " + ws), StubServer.requests());
    }

    @Test
    public void logoutWithoutAnAnswerStillOpensLogin() {
        MainActivity main = mainScreen("12345678", "Soleil2024");
        openDrawer(main);
        // With the server stopped the logout gets no answer, and the app must still open login and
        // finish.
        server.stop();

        main.findViewById(R.id.logout).performClick();
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    /** Logs in through the login screen and opens the main screen it asks for. */
    private static MainActivity mainScreen(String nia, String password) {
        // Returns the opened main screen, after the check that login asked for it.
        Screens.logIn(nia, password);
        return Screens.open(next(MainActivity.class));
    }

    /**
     * Presses the toolbar's menu button, which starts opening the drawer: the code fills the header and binds
     * the entries when the drawer starts settling. (The slide itself moves as the views are drawn, which
     * Robolectric does not do.)
     */
    private static void openDrawer(MainActivity main) {
        // Only the press is done here; what the drawer fills when it starts settling is left to
        // the code under test.
        Screens.navigationButton(main).performClick();
    }

    private static Intent next(Class<?> screen) {
        // Fails with the expected screen's name when nothing was started, then compares the class
        // name.
        Intent intent = Screens.nextIntent();
        assertNotNull("no screen opened, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Status of the stub's contracts service for that token (200 while the session lives, 401 after). */
    private int contractsStatus(String token) throws IOException {
        // Calls the contracts service directly with the token in the "Token" header, as the app
        // would.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()
                + "/routing/router.svc/rest/?service=MaCCASService").openConnection();
        connection.setRequestProperty("Token", token);
        try {
            // For HttpURLConnection a 401 is returned as the code and not thrown; only reading the
            // body would throw.
            return connection.getResponseCode();
        } finally {
            // Disconnects even when reading the code throws.
            connection.disconnect();
        }
    }
}
