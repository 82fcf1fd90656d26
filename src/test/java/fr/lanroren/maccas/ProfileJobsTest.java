/*
 * Drives the profile screen against the stub server. Each test logs in through the login screen
 * and opens the profile from the home screen's bottom navigation. The tests cover showing the
 * user, saving or refusing a new email, downloading the attestation PDF through
 * AttestationActivService and opening it, and the permission and failure paths. Background answers
 * are awaited with Screens.waitFor, and toasts are read through ShadowToast. The service the
 * profile starts is taken from the application's started-service queue and run by hand.
 * AnsweringService records whether the service had already stopped itself when it broadcast its
 * answer.
 */
package fr.lanroren.maccas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.service.AttestationActivService;
import fr.lanroren.maccas.ui.activity.MainActivity;
import fr.lanroren.maccas.ui.activity.MyProfileActivity;
import fr.lanroren.maccas.ui.activity.PdfActivity;
import stubs.server.StubServer;

/**
 * Robolectric provides the shadows used here for toasts, permissions, and started activities and
 * services.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * This is the stub backend for the running test; one test stops it midway to make the download
     * fail.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // This also points the app's host at the stub, so login, email and attestation calls reach
        // it.
        server = Screens.startServer();
    }

    @After
    public void stopServer() {
        // This stops the server, which may already have been stopped by the failing-download test.
        server.stop();
    }

    /** Logs in through the login screen as the app does and opens the home screen it leads to. */
    static MainActivity login(String nia, String password) {
        // logIn builds a fresh login screen, fills the NIA and password, and presses its button.
        Screens.logIn(nia, password);
        // This waits, through waitFor, for the screen the login starts once the stub has answered.
        Intent main = Screens.nextIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // open creates and resumes the screen, so it is visible when returned.
        return Screens.open(main);
    }

    /** The profile, from the home screen's bottom bar. */
    private static MyProfileActivity profile(String nia, String password) {
        MainActivity main = login(nia, password);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_user_profile);
        // Selecting the item runs the same listener as a tap, which starts the profile. openNext
        // builds that started screen, and the cast fails if another screen came instead.
        return (MyProfileActivity) Screens.openNext();
    }

    private static ShadowApplication app() {
        // The application shadow holds the started activity and service queues and the granted
        // permissions.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, so this waits until that exact text is the newest
        // one, within 10 s.
        return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the attestation service the profile asked for, as the system would. */
    private static void runAttestationService() {
        // This pops the oldest started service intent, and fails if the profile started something
        // else.
        Intent service = app().getNextStartedService();
        assertEquals(AttestationActivService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services itself, so the test creates the service and
        // calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(AttestationActivService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void profileShowsTheUserAndSavesANewEmail() {
        MyProfileActivity profile = profile("12345678", "Soleil2024");
        String texts = Screens.texts(profile);
        // Initials and full name must appear as two consecutive visible texts.
        assertTrue(texts, texts.contains("MD\nMarie Dupont\n"));
        assertTrue(texts, texts.contains("marie.dupont@mail.example\n"));
        // "inconnu" is shown while no attestation has been downloaded for this user.
        assertTrue(texts, texts.contains("Dernier téléchargement : inconnu"));

        profile.findViewById(R.id.my_profile_email).performClick();
        ((EditText) profile.findViewById(R.id.my_profile_user_email_edit)).setText("marie.d@nouveau.example");
        profile.findViewById(R.id.my_profile_save_user_email).performClick();

        // The toast appears only once the stub has answered the save.
        assertTrue(toast("Adresse e-mail enregistrée"));
        assertEquals("marie.d@nouveau.example", ((TextView) profile.findViewById(R.id.my_profile_user_email)).getText().toString());
        // The new address is also stored with the user in SharedPreferences, not only shown.
        assertEquals("marie.d@nouveau.example", User.getFromSharedPreferences(profile).getEmail());
        // the stub now logs that user in with the new address
        assertEquals("marie.d@nouveau.example", User.getFromSharedPreferences(
                login("12345678", "Soleil2024")).getEmail());
    }

    @Test
    public void refusedEmailSendsNothing() {
        MyProfileActivity profile = profile("12345678", "Soleil2024");
        // The request count is taken before the attempt, so an equal count afterwards means the
        // refused address sent nothing.
        int sent = StubServer.requests().size();
        profile.findViewById(R.id.my_profile_email).performClick();
        ((EditText) profile.findViewById(R.id.my_profile_user_email_edit)).setText("marie.dupont@");
        profile.findViewById(R.id.my_profile_save_user_email).performClick();

        // This is read at once without waiting, because the refusal is shown without any server
        // round trip.
        assertEquals("Adresse e-mail invalide", ShadowToast.getTextOfLatestToast());
        // The progress bar stays hidden, since no request was started.
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());
        assertEquals(sent, StubServer.requests().size());
        // The stored user keeps its previous address.
        assertEquals("marie.dupont@mail.example", User.getFromSharedPreferences(profile).getEmail());
    }

    @Test
    public void attestationIsDownloadedUnderDocumentsAndOpened() throws Exception {
        MyProfileActivity profile = profile("87654321", "Montagne88");
        // The permission is granted before the click, so the profile starts the service at once;
        // the last test shows the other path.
        app().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.my_profile_attestation_actualize).performClick();
        runAttestationService();

        assertTrue(toast("Attestation téléchargée"));
        // requests() holds each request as "METHOD path", so the download must have hit this path.
        assertTrue(StubServer.requests().contains("GET /activ/index.php/compte/attestationpdf"));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "attestation_activ.pdf");
        // ISO-8859-1 maps each byte to one char, so the binary PDF decodes without replacement and
        // both the header and the embedded text can be searched.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-") && content.contains("NIA : 87654321"));
        String date = ((TextView) profile.findViewById(R.id.my_profile_last_download)).getText().toString();
        // The date must read as two digits, slash, two digits, slash, four digits, a space, then
        // two digits, a colon and two digits.
        assertTrue(date, date.matches("Dernier téléchargement : \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

        profile.findViewById(R.id.my_profile_show_my_attestation).performClick();
        // Without activity checking, Robolectric records the view intent whether or not some app
        // could handle it.
        Intent view = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());

        // no PDF viewer: the app's own PdfActivity (its PdfRenderer has no native part under Robolectric)
        app().checkActivities(true);
        profile.findViewById(R.id.my_profile_show_my_attestation).performClick();
        assertEquals(PdfActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** The attestation service, noting whether it had stopped itself when it sent its answer. */
    public static class AnsweringService extends AttestationActivService {
        /**
         * The field is null until the answer is broadcast, then holds the self-stop state at that
         * moment. It is static because Robolectric builds the instance, so the test resets it
         * before each run.
         */
        static Boolean stoppedBeforeAnswer;

        @Override
        public void sendBroadcast(Intent intent) {
            // isStoppedBySelf becomes true once the service has called stopSelf.
            stoppedBeforeAnswer = shadowOf(this).isStoppedBySelf();
            // The broadcast is still sent, so the profile receives the answer and shows its toast.
            super.sendBroadcast(intent);
        }
    }

    @Test
    public void attestationServiceStopsOnlyOnceTheDownloadIsSavedAndAnswered() {
        MyProfileActivity profile = profile("87654321", "Montagne88");
        app().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.my_profile_attestation_actualize).performClick();
        AnsweringService.stoppedBeforeAnswer = null;
        // buildService instantiates the subclass given here and uses the profile's intent only as
        // the start command's data.
        Robolectric.buildService(AnsweringService.class, app().getNextStartedService()).create().startCommand(0, 1);

        // This waits until the broadcast has been sent, whatever its outcome.
        assertTrue(Screens.waitFor(() -> AnsweringService.stoppedBeforeAnswer != null));
        // False means the service had not stopped itself before answering.
        assertFalse(AnsweringService.stoppedBeforeAnswer);
        assertTrue(toast("Attestation téléchargée"));
    }

    @Test
    public void attestationWaitsForThePermissionAndReportsAFailedDownload() {
        // This user starts with no attestation downloaded.
        MyProfileActivity profile = profile("11223344", "Ocean1234");
        profile.findViewById(R.id.my_profile_show_my_attestation).performClick();
        // Asking to show an attestation before any download only raises this toast.
        assertTrue(toast("Aucune attestation disponible pour le moment"));

        profile.findViewById(R.id.my_profile_attestation_actualize).performClick();
        // Without the permission, pressing refresh starts no service yet.
        assertNull(app().getNextStartedService());
        // Handing the result straight to the profile, under request code 1021, plays the user's
        // grant on the permission dialog.
        profile.onRequestPermissionsResult(1021, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant is also recorded on the application, so later permission checks see it.
        app().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server stops before the service runs, so its download request fails.
        server.stop();
        runAttestationService();

        assertTrue(toast("Erreur lors du téléchargement de l'attestation"));
        // After a failure the last download line still reads "inconnu".
        assertEquals("Dernier téléchargement : inconnu",
                ((TextView) profile.findViewById(R.id.my_profile_last_download)).getText().toString());
    }
}
