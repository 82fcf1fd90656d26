/*
 * Startup screen that decides where the app opens. If the stored interstitial flag is false, it
 * goes straight to login or the main screen, depending on the stored login flag, and finishes.
 * Otherwise it stays visible, asks for external storage write access if it is not yet granted, and
 * waits for a button. Discover opens the tutorial and leaves this screen underneath it. Close goes
 * through the same login-or-main choice and finishes. Both flags are read from SharedPreferences
 * each time they are needed, falling back to boolean resources when a key is absent.
 */
package fr.lanroren.maccas.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fr.lanroren.maccas.R;

public class InterstitialActivity extends AppCompatActivity {

    private static final String TAG = "InterstitialActivity";

    /**
     * Request code used to recognise the storage result in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);
        Log.d(TAG, "onCreate: ");

        appFirstLaunch();
        initListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because only one permission is requested. An empty array
        // comes from an interrupted request and counts as a refusal.
        if (requestCode == REQUEST_PERMISSION_STORAGE && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // A refusal only shows a toast; the screen stays open and nothing else changes.
            Toast.makeText(InterstitialActivity.this, getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish removes this screen from the back stack, so back from login or main does not return
     * here.
     */
    private void appFirstLaunch() {
        if (!showInterstitial()) {
            Intent intent;
            if (showLogin()) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            InterstitialActivity.this.finish();
        } else {
            // The permission is asked for only when the interstitial is shown, and only if it is
            // not already granted.
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            }
        }
    }

    private Boolean showInterstitial() {
        // The key's absence falls back to the show_intersticial_default_value resource, so the
        // resource decides the first launch.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_intersticial_file_key), Context.MODE_PRIVATE);
        Boolean defaultValue = getResources().getBoolean(R.bool.show_intersticial_default_value);
        Boolean booleanShowInterstitial = preferences.getBoolean(getString(R.string.show_intersticial_key), defaultValue);
        Log.d(TAG, "showInterstitial: " + booleanShowInterstitial);
        return booleanShowInterstitial;
    }

    private Boolean showLogin() {
        // Read again on each call, so Close uses the value stored at the moment it is pressed.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_login_file_key), Context.MODE_PRIVATE);
        Boolean defaultValue = getResources().getBoolean(R.bool.show_login_default_value);
        Boolean booleanShowLogin = preferences.getBoolean(getString(R.string.show_login_key), defaultValue);
        Log.d(TAG, "showLogin: " + booleanShowLogin);
        return booleanShowLogin;
    }

    private void initListeners() {
        findViewById(R.id.discover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so back from the tutorial returns here.
                Intent intent = new Intent(InterstitialActivity.this, TutorialActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (showLogin()) {
                    intent = new Intent(InterstitialActivity.this, LoginActivity.class);
                } else {
                    intent = new Intent(InterstitialActivity.this, MainActivity.class);
                }
                startActivity(intent);
                InterstitialActivity.this.finish();
            }
        });
    }

}
