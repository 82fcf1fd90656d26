/*
 * Shows the tutorial screen. Closing it with its button or with back stores false under the
 * interstitial preference key, then opens LoginActivity.
 */
package fr.lanroren.maccas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;

public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerHasVisitedTutorial();
                Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
                startActivity(intent);
                // finishAffinity also closes the activities below this one in the task, so back
                // from login does not return here.
                finishAffinity();
            }
        });

    }

    /**
     * Stores false under the show-interstitial key in the interstitial preference file; apply
     * writes it asynchronously.
     */
    private void registerHasVisitedTutorial() {
        // in order to bypass the interstitial (for now is only shown once
        // we use application preferences
        SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences(getString(R.string.preference_intersticial_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getString(R.string.show_intersticial_key), false);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, but the preference is still written and login still
        // started afterwards.
        super.onBackPressed();
        registerHasVisitedTutorial();
        Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
        startActivity(intent);
        finishAffinity();
    }
}
