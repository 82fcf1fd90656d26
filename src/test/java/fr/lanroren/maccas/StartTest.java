/*
 * Checks a cold start: the splash screen, launched with no extras, must make exactly two
 * stub-server requests, the maintenance info and then the update check, and then start the
 * interstitial screen.
 */
package fr.lanroren.maccas;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.lanroren.maccas.ui.activity.InterstitialActivity;
import fr.lanroren.maccas.ui.activity.SplashScreenActivity;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void freshStartPassesTheMaintenanceAndUpdateChecksToTheInterstitial() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        assertEquals(InterstitialActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        // The list is compared whole, so an extra request or a different order fails.
        assertEquals(Arrays.asList("GET /api/rubrique/maintenance/infos", "GET /api/device/android/has-to-update"),
                StubServer.requests());
    }
}
