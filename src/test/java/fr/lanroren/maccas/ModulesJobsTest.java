/*
 * Robolectric tests drive the app's secondary screens (insurance, CMCAS, ticketing, catering,
 * bookstore, news and legal) against a stub server. Each test logs in through
 * ProfileJobsTest.login, opens a screen from the home drawer or a home button, and checks three
 * things: what the screen shows, which intents it starts, and which requests the server logs. A
 * server is started before every test and stopped after it. Caching is checked by counting entries
 * in StubServer.requests() and by moving back the creation time stored with the cache. Actions
 * that need CALL_PHONE are checked in two steps: first the permission request, then a granted
 * result fed back to the screen.
 */
package fr.lanroren.maccas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.lanroren.maccas.model.MaCmcas;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.interceptor.HostInterceptor;
import fr.lanroren.maccas.ui.activity.MainActivity;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ModulesJobsTest {

    /**
     * The action of the intent an activity starts when it asks for runtime permissions. A tap that
     * needs a permission not yet granted starts this instead of the real action.
     */
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * The request line the stub server logs for a routing service call. Counting how often it
     * appears shows whether contracts came from the service or from the cache.
     */
    private static final String CONTRACTS = "GET /routing/router.svc/rest/";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Every test gets its own server here, so the server that stopServer closes is the one
        // this test used.
        server = Screens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the home screen's drawer, taps one of its entries and opens the screen it leads to. */
    private static Activity drawer(MainActivity main, int entry) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The drawer wires its entries only after it opens, so clicking before a listener is set
        // would not be handled.
        Screens.waitFor(() -> main.findViewById(entry).hasOnClickListeners());
        main.findViewById(entry).performClick();
        // Callers use the result of Screens.openNext as the screen the click started.
        return Screens.openNext();
    }

    private static String text(Activity activity, int id) {
        // This also works for EditText fields, since EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent the click started and removes it from the shadow's queue, or null if no
     * activity was started.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers an activity from another package as a handler for the intent. Code that asks the
     * package manager for a handler (the e-mail button, the photo capture) then finds one.
     */
    private static void resolves(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.other";
        info.activityInfo.name = "Other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void insuranceContractsComeFromTheServiceThenFromTheCache() {
        MainActivity main = ProfileJobsTest.login("12345678", "Soleil2024");
        Activity insurance = drawer(main, R.id.nav_insurances);
        // The progress bar is hidden once the contracts have loaded.
        assertTrue(Screens.waitFor(() -> insurance.findViewById(R.id.progressBar).getVisibility() == View.GONE));

        assertEquals("A-2231-0457", text(insurance, R.id.insurance_my_contract_idcpa));
        assertEquals("M-5580-1123", text(insurance, R.id.insurance_my_contract_idcpm));
        // This user has only two contracts, so the third row and the no-contract message are both
        // hidden.
        assertEquals(View.GONE, insurance.findViewById(R.id.insurance_my_contract_idcpn_constraint_layout).getVisibility());
        assertEquals(View.GONE, insurance.findViewById(R.id.insurance_my_contract_idcp_no_contract).getVisibility());
        // Exactly one routing call so far: the first opening fetched the contracts.
        assertEquals(1, Collections.frequency(StubServer.requests(), CONTRACTS));

        // A second opening right away is served from the cache, so the count stays at 1.
        Activity again = drawer(main, R.id.nav_insurances);
        assertEquals("A-2231-0457", text(again, R.id.insurance_my_contract_idcpa));
        assertEquals(1, Collections.frequency(StubServer.requests(), CONTRACTS));

        // a day after the time written with the cache: asked again
        SharedPreferences times = main.getSharedPreferences(main.getString(R.string.insurance_cache_file_key_created_at), Context.MODE_PRIVATE);
        String createdAt = main.getString(R.string.insurance_cache_json_key_created_at);
        assertTrue(times.contains(createdAt));
        // 24 * 60 * 60 * 1000 = 86,400,000 ms is one day. Subtracting one more millisecond makes
        // the cache just over a day old. commit() writes synchronously, so the next opening sees
        // the older time.
        times.edit().putLong(createdAt, times.getLong(createdAt, 0) - 24 * 60 * 60 * 1000 - 1).commit();
        drawer(main, R.id.nav_insurances);
        // The refetch happens in the background, so the test waits for the second routing call
        // instead of checking at once.
        assertTrue(Screens.waitFor(() -> Collections.frequency(StubServer.requests(), CONTRACTS) == 2));
    }

    @Test
    public void insuranceWithoutContractKeepsTypedNumbersAndDialsAfterThePermission() {
        MainActivity main = ProfileJobsTest.login("11223344", "Ocean1234");
        Activity insurance = drawer(main, R.id.nav_insurances);
        // This user has no contract, so the screen shows its no-contract message once loading
        // ends.
        assertTrue(Screens.waitFor(() -> insurance.findViewById(R.id.insurance_my_contract_idcp_no_contract).getVisibility() == View.VISIBLE));

        EditText car = insurance.findViewById(R.id.insurance_car_contract_number);
        car.setText("123456");
        // The IME "next" action saves the car contract number; the home field saves on "done".
        car.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("Numéro de contrat auto enregistré", ShadowToast.getTextOfLatestToast());
        EditText home = insurance.findViewById(R.id.insurance_home_contract_number);
        home.setText("987654");
        home.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Numéro de contrat habitation enregistré", ShadowToast.getTextOfLatestToast());
        // Reopening the screen shows both numbers, so they are stored beyond the activity.
        Activity again = drawer(main, R.id.nav_insurances);
        assertEquals("123456", text(again, R.id.insurance_car_contract_number));
        assertEquals("987654", text(again, R.id.insurance_home_contract_number));

        // CALL_PHONE is not granted yet, so the car button asks for it instead of calling.
        assertEquals(PERMISSIONS, tap(again, R.id.insurance_car_image_button).getAction());
        // Feeding back a granted result for request code 1 makes the screen go on and call the car
        // number.
        again.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Uri.parse("tel:0199000101"), shadowOf(again).getNextStartedActivity().getData());
        // With the permission already granted, the next buttons start their intents at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(Intent.ACTION_DIAL, tap(again, R.id.insurance_home_image_button).getAction());
        assertEquals(Uri.parse("tel:0199000103"), tap(again, R.id.insurance_my_contracts_image_button).getData());
    }

    @Test
    public void myCmcasShowsTheStoredCmcasAndOpensRouteCallWebsiteAndEmail() {
        MainActivity main = ProfileJobsTest.login("87654321", "Montagne88");
        Activity cmcas = drawer(main, R.id.nav_my_cmcas);
        assertEquals("CMCAS Savoie", text(cmcas, R.id.macmcas_name));
        assertEquals("SLVie Chambéry", text(cmcas, R.id.macmcas_slvie));

        // The route uses a geo URI at 0,0 with the encoded address as the query, so the maps app
        // searches for the address.
        assertEquals(Uri.parse("geo:0,0?q=" + Uri.encode("5 avenue des Alpes 73000 Chambéry")), tap(cmcas, R.id.macmcas_route).getData());
        assertEquals(PERMISSIONS, tap(cmcas, R.id.macmcas_phone_number_button).getAction());
        cmcas.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The phone number keeps its spaces in the tel URI.
        assertEquals(Uri.parse("tel:04 79 00 00 00"), shadowOf(cmcas).getNextStartedActivity().getData());
        assertEquals(Uri.parse("https://www.portal.example/cmcas/savoie"), tap(cmcas, R.id.macmcas_web_site_button).getData());
        // Without a registered mail handler, the e-mail button would start no intent to check.
        resolves(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        Intent email = tap(cmcas, R.id.macmcas_email_button);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"cmcas-savoie@portal.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // a site saved without its scheme
        MaCmcas saved = MaCmcas.getFromSharedPreferences(main);
        saved.setWebSite("www.portal.example/cmcas/savoie");
        MaCmcas.setToSharedPreferences(saved, main);
        // The screen adds the https scheme when opening a site stored without one.
        assertEquals(Uri.parse("https://www.portal.example/cmcas/savoie"), tap(drawer(main, R.id.nav_my_cmcas), R.id.macmcas_web_site_button).getData());
    }

    @Test
    public void ticketingSendsTheActivCookieAndHandsDownloadsToTheDownloadManager() {
        MainActivity main = ProfileJobsTest.login("12345678", "Soleil2024");
        Activity ticketing = drawer(main, R.id.nav_ticketing);
        WebView webView = ticketing.findViewById(R.id.webView);
        assertEquals("https://tickets.example/", shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // The Cookie header is "jeton=" followed by 32 lowercase hex digits.
        assertTrue(headers.toString(), headers.get("Cookie").matches("jeton=[0-9a-f]{32}"));
        // The same cookie is also stored in CookieManager for the .portal.example domain.
        assertEquals(headers.get("Cookie"), CookieManager.getInstance().getCookie(".portal.example"));
        // The token comes from the identification call that the stub server logged.
        assertTrue(StubServer.requests().contains("GET /activ/index.php/ajaxidentification/identification/"));

        // A download with a quoted filename in its Content-Disposition header.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://tickets.example/billet/42", "Navigateur",
                "attachment; filename=\"billet-42.pdf\"", "application/pdf", 100);
        DownloadManager downloads = (DownloadManager) ticketing.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The download title is the filename without the quotes.
        assertEquals("billet-42.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle());
        // The file is saved under the public Download directory with that filename.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().toString().endsWith("/Download/billet-42.pdf"));
        // An unquoted filename gives the same kind of title.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://tickets.example/billet/43", "Navigateur",
                "attachment; filename=billet-43.pdf", "application/pdf", 100);
        assertEquals("billet-43.pdf", shadowOf(shadowOf(downloads).getRequest(1)).getTitle());

        Activity myTickets = drawer(main, R.id.nav_my_tickets);
        // "My tickets" reuses the web view screen but loads the account page.
        assertEquals("https://tickets.example/mon-compte", shadowOf((WebView) myTickets.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void ticketingLogsIntoActivWithAPasswordHoldingAnAmpersand() throws Exception {
        Path data = Files.createTempFile("data", ".json");
        data.toFile().deleteOnExit();
        // Copies the stub data with the password changed to contain an ampersand, so the login
        // posted for the token has to carry "&" intact.
        Files.writeString(data, Files.readString(Paths.get(StubServer.DEFAULT_DATA)).replace("\"Soleil2024\"", "\"Soleil&2024\""));
        server.stop();
        server = StubServer.start(0, data.toString());
        // Points the app's host interceptor at the restarted server's URL.
        System.setProperty(HostInterceptor.HOST_PROPERTY, server.url());
        WebView webView = drawer(ProfileJobsTest.login("12345678", "Soleil&2024"), R.id.nav_ticketing).findViewById(R.id.webView);
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // containsKey is checked first, so a missing cookie fails the assertion instead of
        // throwing a NullPointerException.
        assertTrue(headers.toString(), headers.containsKey("Cookie") && headers.get("Cookie").matches("jeton=[0-9a-f]{32}"));
    }

    @Test
    public void cateringShowsTheMenuAndKeepsTheCardNumberAndPhoto() throws Exception {
        // A camera feature, the CAMERA permission and a capture handler are all set up, so the
        // photo button starts a capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        resolves(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        MainActivity main = ProfileJobsTest.login("12345678", "Soleil2024");
        Activity catering = drawer(main, R.id.nav_catering);
        assertEquals("https://restaurant-menus.example?isFromMaCcas=1", shadowOf((WebView) catering.findViewById(R.id.menu_web_view)).getLastLoadedUrl());

        EditText card = catering.findViewById(R.id.catering_card_number);
        card.setText("40012345");
        // The "done" action saves the card number.
        card.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Numéro de carte enregistré", ShadowToast.getTextOfLatestToast());

        catering.findViewById(R.id.catering_card_photo_save).performClick();
        Intent capture = shadowOf(catering).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a FileProvider address for pictures/card.jpg.
        assertEquals(Uri.parse("content://fr.lanroren.maccas.fileprovider/pictures/card.jpg"), output);
        // the camera app writes the photo behind that address
        try (OutputStream out = new FileOutputStream(new File(catering.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "card.jpg"))) {
            // Writes a 40 by 25 pixel JPEG into the app's external pictures folder, the file that
            // address points to.
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK makes the screen load the photo. Loading is asynchronous, hence the
        // wait.
        shadowOf(catering).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView photo = catering.findViewById(R.id.catering_card_photo);
        assertTrue(Screens.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable));
        Intent show = tap(catering, R.id.catering_card_photo);
        assertEquals(output, show.getData());
        assertEquals("image/*", show.getType());

        Activity again = drawer(main, R.id.nav_catering);
        // Reopening shows the saved card number.
        assertEquals("40012345", text(again, R.id.catering_card_number));

        // a picture of the menu fails: the menu stays; offline, the menu fails: a blank page, which back leaves
        again.findViewById(R.id.menu_section_title).performClick();
        WebView menu = again.findViewById(R.id.menu_web_view);
        // The last argument says which kind of failure is simulated. False leaves the menu page
        // loaded; true replaces it with about:blank.
        Screens.failedLoad(menu, "https://restaurant-menus.example/plat.jpg", false);
        assertEquals("https://restaurant-menus.example?isFromMaCcas=1", shadowOf(menu).getLastLoadedUrl());
        Screens.failedLoad(menu, "https://restaurant-menus.example?isFromMaCcas=1", true);
        assertEquals("about:blank", shadowOf(menu).getLastLoadedUrl());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void bookstoreFollowsTheRedirectAndNewsLoadsItsPage() {
        MainActivity main = ProfileJobsTest.login("11223344", "Ocean1234");
        main.findViewById(R.id.main_bookstore).performClick();
        Activity bookstore = Screens.openNext();
        WebView webView = bookstore.findViewById(R.id.web_view);
        // The shop URL carries the libraries token stored with the user at login.
        String shop = "https://shop.bookstore.example/connexion?jeton=" + User.getFromSharedPreferences(main).getLibrariesToken();
        // The page loads after a redirect through the server, so the test waits for the final URL.
        assertTrue(Screens.waitFor(() -> shop.equals(shadowOf(webView).getLastLoadedUrl())));
        // The stub server logged the beneficiary request made while building that redirect.
        assertTrue(StubServer.requests().contains("POST /beneficiaires/50"));
        assertEquals("Médiathèque", text(bookstore, R.id.app_bar_title_activity));

        main.findViewById(R.id.main_infos).performClick();
        Activity news = Screens.openNext();
        assertEquals("https://journal.organisation.example/", shadowOf((WebView) news.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Actualités", text(news, R.id.app_bar_title_activity));
    }

    @Test
    public void legalScreensShowTheTextsSaveTheConsentAndCopyTheToken() {
        MainActivity main = ProfileJobsTest.login("12345678", "Soleil2024");
        Activity legal = drawer(main, R.id.nav_legale_notice);
        legal.findViewById(R.id.activity_legal_notice_constraint_layout).performClick();
        // The notice layout opens a generic text screen that shows the legal notice string.
        assertEquals(legal.getString(R.string.legal_notice_text), text(Screens.openNext(), R.id.generic_text_view));
        legal.findViewById(R.id.activity_legal_notice_read_the_terms_and_conditions).performClick();
        assertEquals(legal.getString(R.string.terms_and_conditions_text), text(Screens.openNext(), R.id.generic_text_view));

        // Firebase has no token here (no Google Play services): the copied clip is empty
        legal.findViewById(R.id.version_number).performLongClick();
        assertEquals("Token copié", ShadowToast.getTextOfLatestToast());
        // The clipboard has a clip even though the token is empty.
        assertTrue(((ClipboardManager) legal.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());

        legal.findViewById(R.id.activity_legal_notice_edit_rgpd).performClick();
        Activity rgpd = Screens.openNext();
        Switch analytics = rgpd.findViewById(R.id.analytic_cookies_switch);
        // Analytics cookies are allowed until the user turns them off.
        assertTrue(analytics.isChecked());
        analytics.setChecked(false);
        rgpd.findViewById(R.id.rgpd_save).performClick();
        SharedPreferences appPreferences = rgpd.getSharedPreferences("app_file_key", Context.MODE_PRIVATE);
        // Saving writes the choice under app_file_key, and also records that the RGPD screen has
        // been shown.
        assertFalse(appPreferences.getBoolean("rgpd_analytics_cookies_authorised", true));
        assertTrue(appPreferences.getBoolean("rgpd_presented", false));
        // FireBaseUtils hands the choice to FirebaseAnalytics, whose effect is not seen here
        assertTrue(rgpd.isFinishing());
    }
}
