package fr.lanroren.maccas;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.lanroren.maccas.ui.activity.InterstitialActivity;
import stubs.server.StubServer;

/**
 * The app's start (README): the stub server, then the app from its launcher activity, printing each
 * screen it reaches and its texts; on the interstitial it presses "close" as a user would.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = Screens.startServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity screen = Screens.open(launcher);
        // The loop follows the started screens one by one until a screen starts nothing.
        while (screen != null) {
            System.out.println("== screen " + screen.getClass().getSimpleName() + "\n" + Screens.texts(screen));
            if (screen instanceof InterstitialActivity) {
                // The interstitial waits for a user action, so without this click no next screen
                // would start and the walk would end here.
                screen.findViewById(R.id.close).performClick();
            }
            Intent next = Screens.nextIntent();
            // An intent without a component leaves the app (a link, an e-mail). It is printed, and
            // the walk stops there.
            if (next != null && next.getComponent() == null) {
                System.out.println("== intent " + next);
                next = null;
            }
            screen = next == null ? null : Screens.open(next);
        }
        server.stop();
    }
}
