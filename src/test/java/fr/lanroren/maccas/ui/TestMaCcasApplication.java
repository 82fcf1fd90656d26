package fr.lanroren.maccas.ui;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric uses this "Test" application in place of MaCcasApplication. On a device
 * FirebaseInitProvider initialises Firebase before Application.onCreate; Robolectric creates the
 * manifest's providers after it, so this does that step first.
 */
public class TestMaCcasApplication extends MaCcasApplication {

    @Override
    public void onCreate() {
        // Kept ahead of super.onCreate so Firebase is ready for whatever the app's onCreate
        // starts.
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
