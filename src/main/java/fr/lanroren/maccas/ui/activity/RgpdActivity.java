/*
 * Lets the user decide whether analytics collection is allowed, and records that this consent
 * screen has been shown. The switch starts from the stored choice. The save button writes both
 * preference flags, passes the choice to FireBaseUtils.setAnalyticsCollectionEnabled and closes
 * the screen. A second button opens an external web page in a browser.
 */
package fr.lanroren.maccas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.util.FireBaseUtils;

public class RgpdActivity extends AppCompatActivity {

    private Switch analyticCookiesSwitch;
    private Button rgpdSaveButton;
    private Button rgpdCcasLinkButton;
    /**
     * Package-private and assigned in initValues; the save listener relies on it being set before
     * any click.
     */
    SharedPreferences appSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rgpd);

        initView();
        initValues();
        initListeners();
    }

    private void initView() {
        analyticCookiesSwitch = findViewById(R.id.analytic_cookies_switch);
        rgpdSaveButton = findViewById(R.id.rgpd_save);
        rgpdCcasLinkButton = findViewById(R.id.rgpd_ccas_link);
    }

    private void initValues() {
        appSharedPreferences = getSharedPreferences(getString(R.string.app_file_key), Context.MODE_PRIVATE);
        // With nothing stored yet the switch defaults to on, so a first visit shows analytics as
        // allowed.
        boolean isAnalyticCookieAuthorised = appSharedPreferences.getBoolean(getString(R.string.rgpd_analytics_cookies_authorised), true);

        analyticCookiesSwitch.setChecked(isAnalyticCookieAuthorised);
    }

    private void initListeners() {
        rgpdSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = appSharedPreferences.edit();
                editor.putBoolean(getString(R.string.rgpd_analytics_cookies_authorised), analyticCookiesSwitch.isChecked());
                editor.putBoolean(getString(R.string.rgpd_presented), true);
                // apply writes asynchronously, so the values are in memory at once but may reach
                // disk after finish.
                editor.apply();

                FireBaseUtils.setAnalyticsCollectionEnabled(RgpdActivity.this, analyticCookiesSwitch.isChecked());

                finish();
            }
        });

        rgpdCcasLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK opens the browser in its own task rather than stacking it on this
                // screen's task.
                Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://www.organisation.example/index2.php/texte/read/?tee_ref=1398"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
    }
}
