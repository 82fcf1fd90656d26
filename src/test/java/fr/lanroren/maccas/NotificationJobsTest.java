/*
 * Exercises the push-notification paths under Robolectric. A Firebase message given to the
 * messaging service must post a notification on a named channel, and tapping it must open the text
 * screen. A message without a body must post nothing. A body passed in the splash screen's launch
 * extras must lead to the text screen, which returns to the splash when closed; the tests also
 * check the task flags and rotation of that route. A new token must be sent to the stub server as
 * a device registration. Each test runs against its own stub server, started before it and stopped
 * after it.
 */
package fr.lanroren.maccas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fr.lanroren.maccas.service.MaCcasFirebaseMessagingService;
import fr.lanroren.maccas.ui.activity.InterstitialActivity;
import fr.lanroren.maccas.ui.activity.SimpleTextViewActivity;
import fr.lanroren.maccas.ui.activity.SplashScreenActivity;
import stubs.server.StubServer;

/**
 * The Robolectric runner supplies the Android framework, the shadows read through shadowOf, and
 * the main looper that the helpers idle.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * This is the stub backend for the running test, replaced in startServer before every test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Screens.startServer also sets the host property to this server's URL, so the app's HTTP
        // calls reach it.
        server = Screens.startServer();
    }

    @After
    public void stopServer() {
        // Stopping here frees the server so the next test starts its own on a fresh port.
        server.stop();
    }

    private static MaCcasFirebaseMessagingService service() {
        // The service is built through Robolectric's lifecycle, so onCreate has run before a
        // message or token is handed to it. Each call builds a new instance.
        return Robolectric.buildService(MaCcasFirebaseMessagingService.class).create().get();
    }

    private static NotificationManager notifications() {
        // Its shadow records what the app posted; getNotification(0) reads the notification posted
        // with id 0.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the text screen, presses its close button and lets it be destroyed. */
    private static SimpleTextViewActivity openAndClose(Intent intent, String shown) {
        // setup() runs create, start, post-create and resume, so the screen is laid out and
        // visible before its texts are read.
        ActivityController<SimpleTextViewActivity> controller = Robolectric.buildActivity(SimpleTextViewActivity.class, intent).setup();
        SimpleTextViewActivity screen = controller.get();
        // Screens.texts ends each visible text with a newline. Appending one checks that the body
        // is the whole text, or the end of the text, of one visible view.
        assertTrue(Screens.texts(screen).contains(shown + "\n"));
        screen.findViewById(R.id.simple_text_view_close_button).performClick();
        assertTrue(screen.isFinishing());
        // The controller drives pause, stop and destroy itself, so work done in those callbacks
        // has run before the caller inspects what the closed screen started.
        controller.pause().stop().destroy();
        // The screen is returned so callers can read, through its shadow, which activity closing
        // it started.
        return screen;
    }

    @Test
    public void pushMessagePostsANotificationWhoseTapShowsTheText() {
        // This is a data message whose only entry is notification_body; that body becomes the
        // notification text.
        service().onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .addData("notification_body", "Les inscriptions aux séjours d'été sont ouvertes").build());

        Notification notification = shadowOf(notifications()).getNotification(0);
        // The notification targets this channel, and the next line checks that the app also
        // created the channel on the manager.
        assertEquals("channel_id_01", notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel("channel_id_01"));
        // The title is the fixed app name, while the text is the message body unchanged.
        assertEquals("Ma CCAS", shadowOf(notification).getContentTitle());
        assertEquals("Les inscriptions aux séjours d'été sont ouvertes", shadowOf(notification).getContentText());

        // contentIntent is a PendingIntent; its shadow hands back the Intent it wraps, which is
        // what a tap would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SimpleTextViewActivity.class.getName(), tap.getComponent().getClassName());
        SimpleTextViewActivity screen = openAndClose(tap, "Les inscriptions aux séjours d'été sont ouvertes");
        // not opened from the splash screen: closing starts nothing
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void messageWithOnlyANotificationPayloadIsShown() {
        // RemoteMessage(Bundle) builds the message from raw extras as the platform delivers them.
        // Here the body sits under notification-style keys instead of the notification_body data
        // key, and the service must still show it.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Votre séjour commence demain");
        service().onMessageReceived(new RemoteMessage(message));

        // The inner shadowOf reaches the posted notification (id 0), and the outer one reads its
        // content text.
        assertEquals("Votre séjour commence demain", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText());
    }

    @Test
    public void messageWithoutBodyPostsNothingAndTextFromTheSplashLeadsBackToIt() {
        // Only a title is given, so the service has no body to show and must post nothing at all.
        service().onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("notification_title", "Titre").build());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // the system hands a background message to the launcher screen in its extras
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("notification_body", "Fermeture exceptionnelle du centre");
        // Creating the splash with the body in its extras makes it start the text screen instead
        // of running its usual checks.
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        Intent text = Screens.nextIntent();
        assertEquals(SimpleTextViewActivity.class.getName(), text.getComponent().getClassName());

        // The body seen here is the one carried from the splash's extras through the intent it
        // started.
        SimpleTextViewActivity screen = openAndClose(text, "Fermeture exceptionnelle du centre");
        // Closing a text screen opened from the splash starts the splash again, unlike the tap
        // case above where nothing is started.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textFromTheSplashTakesACleanTaskOnceAndARotationOfEitherKeepsIt() {
        // The mask keeps just these two bits. If only NEW_TASK were set, the AND would give
        // NEW_TASK alone and the equality would fail, so both must be present.
        int cleanTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                        .putExtra("notification_body", "Fermeture exceptionnelle du centre")).setup();
        Intent text = Screens.nextIntent();
        assertEquals(cleanTask, text.getFlags() & cleanTask);
        // the splash rotated goes on to its checks instead of opening the text again
        splash.recreate();
        // nextIntent pops the started-activity queue, so the text intent is already gone and this
        // is what the recreated splash starts.
        assertEquals(InterstitialActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());

        // The text screen is built from the splash's own intent, flags and extras included, then
        // rotated.
        ActivityController<SimpleTextViewActivity> screen = Robolectric.buildActivity(SimpleTextViewActivity.class, text).setup();
        screen.recreate();
        // The application shadow holds the started-activity queue for every screen, so null means
        // neither the rotation nor anything earlier left a start unread.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newTokenSendsTheDeviceRegistration() {
        // The registration is sent in the background, hence the wait on the stub's record below.
        service().onNewToken("jeton-fcm-0042");

        // waitFor idles the main looper in 100 ms steps until the stub has a registration, giving
        // up after 10 s.
        assertTrue(Screens.waitFor(() -> !StubServer.registrations().isEmpty()));
        JsonObject registration = StubServer.registrations().get(0);
        assertEquals("jeton-fcm-0042", registration.get("token").getAsString());
        assertFalse(registration.get("uniqueId").getAsString().isEmpty());
        assertEquals("android", registration.get("type").getAsString());
        assertEquals("prod", registration.get("environment").getAsString());
        // The version string is passed as the failure message, so a mismatch shows what was
        // actually sent.
        assertTrue(registration.get("version").getAsString(), registration.get("version").getAsString().contains(";ON_NEW_TOKEN;"));
    }
}
