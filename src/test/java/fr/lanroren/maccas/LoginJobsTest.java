/*
 * Robolectric tests of the app's start gates, interstitial, tutorial, login, fingerprint login and
 * help screens, each run against a stub server that is started before the test and stopped after
 * it. A test builds or opens an activity and acts on its views. It then checks the activity the
 * app asked to start (through next), the texts and toasts shown, the stored preferences, and the
 * exact list of requests the stub recorded. The fingerprint tests put an in-memory
 * "AndroidKeyStore" provider at the head of the JVM's list and remove it in a finally block; its
 * generator and store share one static key map. backArrow swaps the process's activity client
 * controller for a proxy so it can capture the up-navigation intent.
 */
package fr.lanroren.maccas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import fr.lanroren.maccas.model.MaCmcas;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.ui.activity.HelpActivity;
import fr.lanroren.maccas.ui.activity.HelpNiaForgottenActivity;
import fr.lanroren.maccas.ui.activity.HelpNoNiaActivity;
import fr.lanroren.maccas.ui.activity.HelpPasswordForgottenActivity;
import fr.lanroren.maccas.ui.activity.InterstitialActivity;
import fr.lanroren.maccas.ui.activity.LoginActivity;
import fr.lanroren.maccas.ui.activity.MainActivity;
import fr.lanroren.maccas.ui.activity.MessageActivity;
import fr.lanroren.maccas.ui.activity.SimpleTextViewActivity;
import fr.lanroren.maccas.ui.activity.SplashScreenActivity;
import fr.lanroren.maccas.ui.activity.TutorialActivity;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import stubs.server.StubServer;

/** Start gates, interstitial and tutorial, login, fingerprint login, help screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Request line the stub records for a login: method and path, without the query. Tests compare
     * the whole request list with it, so one extra call during a login breaks the equality.
     */
    private static final String LOGIN = "POST /routing/router.svc/rest/";

    /**
     * The application of the current Robolectric test, used for strings, preferences and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---- start gates ----

    @Test
    public void maintenanceFlagStopsTheStartOnTheStubsMessage() {
        // Turns on the app-wide maintenance flag with a message. The message screen must show that
        // exact text with its update button hidden, and the splash screen must finish.
        StubServer.setMaintenance("applicationMaintenance", true, "Maintenance jusqu'à 14 h.");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        MessageActivity message = Screens.open(next(MessageActivity.class));
        assertEquals("Maintenance jusqu'à 14 h.", text(message, R.id.message_text));
        assertEquals(View.GONE, message.findViewById(R.id.message_update).getVisibility());
        assertTrue(splash.isFinishing());
        // Gives background calls half a second, so a request still on its way would show in the
        // list checked below.
        settle();
        assertEquals(List.of("GET /api/rubrique/maintenance/infos"), StubServer.requests());
    }

    @Test
    public void minimumVersionAboveTheAppsRequiresTheUpdateAndItsOwnVersionPasses() {
        // The second half shows that the app's own version passes at 3.0.70. So a minimum one step
        // above it blocks the start with the update screen, and an equal one lets the start go on
        // to the interstitial.
        StubServer.setMinimumVersion("3.0.71");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        MessageActivity message = Screens.open(next(MessageActivity.class));
        assertEquals(app.getString(R.string.message_update_required), text(message, R.id.message_text));
        assertEquals(View.VISIBLE, message.findViewById(R.id.message_update).getVisibility());

        StubServer.setMinimumVersion("3.0.70");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        next(InterstitialActivity.class);
    }

    @Test
    public void minimumVersionWithATwoDigitPartAboveTheAppsRequiresTheUpdate() {
        // The version must be compared part by part as numbers. Compared as text, "3.0.100" sorts
        // below "3.0.70" because '1' comes before '7', and the start would go on.
        StubServer.setMinimumVersion("3.0.100");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        next(MessageActivity.class);
    }

    @Test
    public void notificationBodyOpensItsTextWithoutTheChecksAndAnEmptyOneStartsAsUsual() {
        // A non-empty notification body goes straight to the text screen. The settle and the empty
        // request list show that the maintenance and version checks are skipped.
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class)
                .putExtra("notification_body", "Votre séjour est confirmé.")).setup();

        SimpleTextViewActivity textScreen = Screens.open(next(SimpleTextViewActivity.class));
        assertEquals("Votre séjour est confirmé.", text(textScreen, R.id.simple_text_view_text));
        settle();
        assertTrue(StubServer.requests().isEmpty());

        // An empty body counts as no notification, so the usual start reaches the interstitial.
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class)
                .putExtra("notification_body", "")).setup();
        next(InterstitialActivity.class);
    }

    // ---- interstitial and tutorial ----

    @Test
    public void discoverOpensTheTutorialWhoseCloseAndBackRecordItAndOpenLogin() {
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        interstitial.findViewById(R.id.discover).performClick();

        TutorialActivity tutorial = Screens.open(next(TutorialActivity.class));
        // Closing the tutorial opens login, finishes the tutorial and records the interstitial as
        // seen.
        tutorial.findViewById(R.id.tutorial_close).performClick();
        next(LoginActivity.class);
        assertTrue(tutorial.isFinishing());
        assertFalse(interstitialShown());

        // Clears the interstitial file so the back path is checked from an unrecorded state.
        // Otherwise the close above would already make the assertion pass.
        prefs(R.string.preference_intersticial_file_key).edit().clear().commit();
        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Back must act like the close button: it opens login and records the interstitial as
        // seen.
        tutorial.onBackPressed();
        next(LoginActivity.class);
        assertFalse(interstitialShown());
    }

    @Test
    public void interruptedStoragePermissionRequestCountsAsRefused() {
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        // Empty permission and result arrays, which is what an interrupted request delivers. The
        // screen must treat the empty grant list as a refusal and show the permission toast.
        interstitial.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(app.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialCloseFollowsTheStoredLoginFlag() {
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        // With no login stored, close goes to login.
        interstitial.findViewById(R.id.close).performClick();
        next(LoginActivity.class);
        assertTrue(interstitial.isFinishing());
        // Drops the intents already recorded, so the next check sees only what the login below
        // starts.
        shadowOf(app).clearNextStartedActivities();

        // After a successful login the stored flag changes (the login test sees show_login_key
        // become false), so close now goes to the main screen.
        Screens.logIn("12345678", "Soleil2024");
        next(MainActivity.class);
        interstitial = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        interstitial.findViewById(R.id.close).performClick();
        next(MainActivity.class);
    }

    // ---- login with NIA and password ----

    @Test
    public void loginStoresTheStubsUserAndOpensTheMainScreen() {
        LoginActivity login = Screens.logIn("12345678", "Soleil2024");

        next(MainActivity.class);
        assertTrue(login.isFinishing());
        User user = User.getFromSharedPreferences(app);
        assertEquals("12345678", user.getNIA());
        assertEquals("Soleil2024", user.getPassword());
        assertEquals("marie.dupont@mail.example", user.getEmail());
        assertNotNull(user.getToken());
        assertNotNull(user.getLibrariesToken());
        assertEquals("CMCAS Bretagne", MaCmcas.getFromSharedPreferences(app).getName());
        // The login flag is written as false. Its default of true means an absent key counts as
        // "login still to show".
        assertFalse(prefs(R.string.preference_login_file_key).getBoolean(app.getString(R.string.show_login_key), true));
        // Exactly one request: the login, with no maintenance or other call before it.
        assertEquals(List.of(LOGIN), StubServer.requests());

        // the device id (the advertising id) stays the same from one login to the next
        assertNotNull(user.getDeviceId());
        // A second login must reuse the stored device id rather than make a new one.
        Screens.logIn("12345678", "Soleil2024");
        next(MainActivity.class);
        assertEquals(user.getDeviceId(), User.getFromSharedPreferences(app).getDeviceId());
    }

    @Test
    public void wrongPasswordShowsTheIncorrectPasswordErrorAndStoresNoUser() {
        // This password does not match the stub's user for this NIA, so the stub answers with an
        // error.
        LoginActivity login = Screens.logIn("12345678", "Montagne88");

        // Waits because the login runs in the background and the error is set only when its answer
        // is handled.
        assertTrue(Screens.waitFor(() -> login.password.getError() != null));
        assertEquals(app.getString(R.string.error_incorrect_password), login.password.getError().toString());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        // The task reference is cleared once the failed answer is handled.
        assertNull(login.userLoginTaskCallback);
        assertNull(User.getFromSharedPreferences(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of(LOGIN), StubServer.requests());
    }

    @Test
    public void formRefusesEmptyOrShortNiaAndShortPasswordWithoutARequest() {
        // An empty NIA gets "required" before any length check.
        LoginActivity login = Screens.logIn("", "Soleil2024");
        assertEquals(app.getString(R.string.error_field_required), login.NIA.getError().toString());

        // Seven digits are refused and eight are accepted, so the NIA check needs eight
        // characters.
        login.NIA.setText("1234567");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(app.getString(R.string.error_invalid_number), login.NIA.getError().toString());

        login.NIA.setText("12345678");
        // A four-character password is refused, while "Soleil2024" (ten) is accepted elsewhere.
        // The NIA error is cleared once the NIA is valid.
        login.password.setText("Sole");
        login.findViewById(R.id.login_button).performClick();
        assertNull(login.NIA.getError());
        assertEquals(app.getString(R.string.error_invalid_password), login.password.getError().toString());
        // Focus moves to the field in error.
        assertTrue(login.password.hasFocus());

        // Form errors stop the login before any task or request starts.
        assertNull(login.userLoginTaskCallback);
        settle();
        assertTrue(StubServer.requests().isEmpty());
    }

    @Test
    public void noNetworkGivesTheConnectivityMessageWithoutARequest() {
        // Removes the active network, so the login must stop before sending anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = Screens.logIn("12345678", "Soleil2024");

        // Waits for the task reference to clear, which happens after the no-connection toast is
        // shown.
        assertTrue(Screens.waitFor(() -> login.userLoginTaskCallback == null));
        assertEquals(app.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertNull(User.getFromSharedPreferences(app));
        assertTrue(StubServer.requests().isEmpty());
    }

    // ---- fingerprint login ----

    /** A secured device with one enrolled finger. */
    private ShadowFingerprintManager enrolFinger() {
        // Hardware detected, one enrolled finger and a secure lock screen: the device state under
        // which the login screen shows its fingerprint section. The returned shadow lets a test
        // report a finger as recognised or refused.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        return fingerprints;
    }

    @Test
    public void recognisedFingerLogsInWithTheStoredNiaAndPassword() {
        // A first login stores the NIA and password that the fingerprint login reuses.
        Screens.logIn("87654321", "Montagne88");
        next(MainActivity.class);
        ShadowFingerprintManager fingerprints = enrolFinger();

        // At position 1, the provider is found first for the "AndroidKeyStore" key store and the
        // AES key generator. Removing it in finally keeps it from reaching the other tests in this
        // JVM.
        Security.insertProviderAt(new AndroidKeyStore(), 1);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_relative_layout_touchid).getVisibility());
            // No error logged under this tag means the crypto object was made with the in-memory
            // keys.
            assertTrue(ShadowLog.getLogsForTag("UserLoginFingerprintMan").stream().noneMatch(log -> log.type == Log.ERROR));

            // A refused finger only shows a toast and leaves the listening on, as the success just
            // below proves.
            fingerprints.authenticationFails();
            assertEquals(app.getString(R.string.error_fingerprint_manager), ShadowToast.getTextOfLatestToast());

            fingerprints.authenticationSucceeds();
            next(MainActivity.class);
            assertEquals("87654321", login.NIA.getText().toString());
            // The typed password stays empty: the stored one is sent, as the second LOGIN request
            // shows.
            assertEquals("", login.password.getText().toString());
            assertEquals(List.of(LOGIN, LOGIN), StubServer.requests());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
        // without a key store the finger still logs in, with no crypto object
        Robolectric.buildActivity(LoginActivity.class).setup();
        fingerprints.authenticationSucceeds();
        next(MainActivity.class);
    }

    @Test
    public void leavingTheLoginWhileItsRequestRunsEndsQuietly() throws Exception {
        // The paused executor holds the AsyncTask's background work until runAll, so the click
        // only queues the login.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((TextView) controller.get().findViewById(R.id.number_nia)).setText("12345678");
        ((TextView) controller.get().findViewById(R.id.password)).setText("Soleil2024");
        controller.get().findViewById(R.id.login_button).performClick();
        // A weak reference lets the test check that nothing keeps the destroyed screen alive.
        WeakReference<LoginActivity> left = new WeakReference<>(controller.get());
        settle();
        // Runs the background half of the login before the screen is closed. The settle afterwards
        // gives any delivery of the answer a chance to reach the destroyed screen; a crash there
        // would fail the test.
        background.runAll();
        // the screen is closed before the answer comes back, and then reclaimed
        controller.pause().stop().destroy();
        controller = null;
        // Fails if the task or its callback still holds the destroyed activity.
        assertTrue(Screens.collected(left));
        settle();
    }

    @Test
    public void leavingLoginByBackStopsTheFingerprintListening() {
        Screens.logIn("87654321", "Montagne88");
        next(MainActivity.class);
        ShadowFingerprintManager fingerprints = enrolFinger();

        Security.insertProviderAt(new AndroidKeyStore(), 1);
        try {
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
            // Back and then destroy must cancel the fingerprint listening. The shadow throws
            // IllegalStateException when no authentication is pending.
            login.get().onBackPressed();
            login.pause().stop().destroy();
            // no listening is left for a finger to reach
            assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    // ---- help screens ----

    @Test
    public void helpScreensOpenFromLoginWithTheirPagesAndTheirBackArrowGoesUp() {
        // The help screens' web pages and up-navigation parents. The no-NIA screen is checked for
        // its parent only.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgotten_password).performClick();
        HelpPasswordForgottenActivity password = Screens.open(next(HelpPasswordForgottenActivity.class));
        assertEquals("https://www.provider.example/activ/index.php/motdepasseoublie", loadedUrl(password));
        assertEquals(HelpActivity.class.getName(), backArrow(password));

        login.findViewById(R.id.login_help).performClick();
        HelpActivity help = Screens.open(next(HelpActivity.class));
        help.findViewById(R.id.help_nia_forgotten).performClick();
        HelpNiaForgottenActivity nia = Screens.open(next(HelpNiaForgottenActivity.class));
        assertEquals("https://assistance.example/nia/", loadedUrl(nia));
        assertEquals(HelpActivity.class.getName(), backArrow(nia));

        help.findViewById(R.id.help_you_no_nia).performClick();
        assertEquals(HelpActivity.class.getName(), backArrow(Screens.open(next(HelpNoNiaActivity.class))));
        // The general help screen's declared parent is login.
        assertEquals(LoginActivity.class.getName(), backArrow(help));
    }

    @Test
    public void helpPagesKeepAPageWhosePartFailsAndBackLeavesTheBlankOfAFailedOne() {
        // Both web help screens share the same load-failure handling, so each goes through both
        // cases.
        for (Class<? extends android.app.Activity> screen : List.of(HelpNiaForgottenActivity.class, HelpPasswordForgottenActivity.class)) {
            android.app.Activity help = Robolectric.buildActivity(screen).setup().get();
            WebView webView = help.findViewById(R.id.webView);
            String page = loadedUrl(help);
            // A failed sub-resource (not the main frame) must leave the page loaded and show no
            // dialog.
            Screens.failedLoad(webView, "https://cdn.example/logo.png", false);
            // Runs pending fragment transactions, so a dialog shown through one appears in the
            // list checked below.
            help.getFragmentManager().executePendingTransactions();
            assertEquals(page, loadedUrl(help));
            assertFalse(help.getFragmentManager().getFragments().stream().anyMatch(ErrorTimeoutFragment.class::isInstance));

            // offline: the page itself fails, and a blank page and the timeout dialog replace it
            Screens.failedLoad(webView, page, true);
            help.getFragmentManager().executePendingTransactions();
            assertEquals("about:blank", loadedUrl(help));
            assertTrue(help.getFragmentManager().getFragments().stream().anyMatch(ErrorTimeoutFragment.class::isInstance));
            // Back must finish the screen rather than step back to the failed page in the
            // WebView's history.
            help.onBackPressed();
            assertTrue(help.isFinishing());
        }
    }

    // ---- helpers ----

    private static Intent next(Class<?> screen) {
        Intent intent = Screens.nextIntent();
        // Fails with the expected screen's name when nothing was started, then compares the
        // started component's class name.
        assertNotNull("no screen opened, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets background calls that might still come run for a moment. */
    private static void settle() {
        // The wait ends once 500 ms have passed since the call.
        long end = System.currentTimeMillis() + 500;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String loadedUrl(android.app.Activity activity) {
        // Reads the last URL given to the WebView from its Robolectric shadow.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Presses the toolbar's back arrow, which asks the system to go up to the screen's declared parent (the
     * system, absent here, then closes the screen back to that parent, or to its opener where the parent is
     * not below it); returns the screen it asked for.
     */
    private static String backArrow(android.app.Activity activity) {
        // A one-element array, so the lambda can hand back the intent it captures.
        Intent[] up = new Intent[1];
        // Activity.navigateUpTo goes through ActivityClient's controller. The proxy records the
        // intent passed as its second argument and navigates nowhere.
        ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(), new Class<?>[]{IActivityClientController.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("navigateUpTo")) {
                        up[0] = (Intent) args[1];
                    }
                    // Boolean methods answer false, and all others get null. A method returning
                    // another primitive would fail on the null, so only void and boolean calls are
                    // expected along this path.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        try {
            Screens.navigationButton(activity).performClick();
        } finally {
            // Restores the default controller in finally, so later activities are not routed to
            // the proxy.
            ActivityClient.setActivityClientController(null);
        }
        // If the press asked for no up navigation, up[0] stays null and the test fails here.
        return up[0].getComponent().getClassName();
    }

    /**
     * The JVM has no "AndroidKeyStore" provider: this one keeps the keys its generator makes in memory,
     * under the alias of their KeyGenParameterSpec, so that the login screen's crypto object can be made.
     */
    public static final class AndroidKeyStore extends Provider {
        /**
         * Static, because the JCA creates Generator and Store instances from their class names and
         * they share no other reference. The map lives as long as the JVM, so keys stay across
         * tests.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        AndroidKeyStore() {
            super("AndroidKeyStore", "1.0", "key store of the tests");
            // The JCA instantiates these classes by name through reflection, so each needs a
            // public no-argument constructor.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // Only the KeyGenParameterSpec form of init is supported. Its alias is where the
                // generated key is stored, so the store later returns the same key.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }

            /**
             * The other init forms carry no alias and are refused.
             */
            @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
            @Override protected void engineInit(int size, SecureRandom random) { throw new UnsupportedOperationException(); }

            @Override
            protected SecretKey engineGenerateKey() {
                // Sixteen random bytes make a 128-bit AES key.
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        /** Holds the generated keys; what the login screen does not use is left out. */
        public static final class Store extends KeyStoreSpi {
            @Override
            public Key engineGetKey(String alias, char[] password) {
                // Null for an alias never generated.
                return KEYS.get(alias);
            }

            /**
             * Loading is a no-op: the keys already live in KEYS.
             */
            @Override
            public void engineLoad(InputStream stream, char[] password) {
            }

            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            /**
             * Only secret keys are kept, so there are no certificates or dates.
             */
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            /**
             * Writing entries or storing the key store is refused.
             */
            @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw new UnsupportedOperationException(); }
            @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
            @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        }
    }

    private SharedPreferences prefs(int file) {
        return app.getSharedPreferences(app.getString(file), Context.MODE_PRIVATE);
    }

    private boolean interstitialShown() {
        // The default is true, so a missing key, for example after the file is cleared, counts as
        // the interstitial still to show.
        return prefs(R.string.preference_intersticial_file_key).getBoolean(app.getString(R.string.show_intersticial_key), true);
    }
}
