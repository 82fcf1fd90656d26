/*
 * Shows the saved CMCAS and SLVIE contact details and turns them into actions: a route in a maps
 * app, a phone call, a web page and an email. onCreate loads both models from shared preferences
 * before initValues, which reads them straight away, and only then wires the buttons in
 * initListeners. The click handlers for the website and email read the text shown in the views
 * that initValues stored, not the models. Dialing goes through EasyPermissions, and permission
 * results come back through onRequestPermissionsResult to onPermissionsGranted or
 * onPermissionsDenied.
 */
package fr.lanroren.maccas.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.MaCmcas;
import fr.lanroren.maccas.model.MaSlvie;
import fr.lanroren.maccas.util.FireBaseUtils;
import fr.lanroren.maccas.util.Phone;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The MaCMCAS activity.
 **/
public class MaCmcasActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Permissions codes.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE = 1;

    /**
     * The tag for logging.
     */
    private static final String TAG = "MaCmcasActivity";

    /**
     * The MaCMCAS.
     */
    private MaCmcas maCmcas = null;

    /**
     * The MaSLVie
     */
    private MaSlvie maSlvie = null;

    /**
     * Website
     */
    private TextView webSite = null;
    /**
     * Email
     */
    private TextView email = null;

    /**
     * Method called when the activity is created.
     *
     * @param savedInstanceState Saved state of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_cmcas);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // set toolbar title
        ((TextView) findViewById(R.id.app_bar_title_activity)).setText(getString(R.string.title_activity_macmcas));

        // get saved MaCmcas
        maCmcas = MaCmcas.getFromSharedPreferences(getApplicationContext());
        // get saved MaSlvie
        maSlvie = MaSlvie.getFromSharedPreferences(getApplicationContext());

        // init MaCmcas values
        initValues();

        // init listeners
        initListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume (){
        super.onResume ();
        // This runs on each resume, including each return from the dialer, browser or maps app,
        // not only on first creation.
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_MA_CMCAS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handing the result to EasyPermissions is what leads to onPermissionsGranted or
        // onPermissionsDenied being called; without this line neither callback runs.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code is not checked because this class only uses
        // REQUEST_PERMISSION_CALL_PHONE. The number is read from the displayed text, as in
        // dialPhoneNumber.
        Phone.startActivityDial(MaCmcasActivity.this, ((TextView) findViewById(R.id.macmcas_phone_number)).getText().toString());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Once a permission is permanently denied, asking again shows no system prompt, so the
        // user is sent to the app settings. After an ordinary denial only a toast is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(MaCmcasActivity.this, perms)) {
            new AppSettingsDialog.Builder(MaCmcasActivity.this)
                    .setTitle(R.string.permissions_required)
                    .setRationale(R.string.rationale_ask_again)
                    .setPositiveButton(R.string.rationale_ask_ok)
                    .setNegativeButton(R.string.rationale_ask_cancel)
                    .build()
                    .show();
        } else {
            String permissionNotGranted = getString(R.string.permission_not_granted);
            Toast.makeText(getApplicationContext(), permissionNotGranted, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Initializes the values.
     */
    private void initValues() {
        ((TextView) findViewById(R.id.macmcas_name)).setText(maCmcas.getName());
        ((TextView) findViewById(R.id.macmcas_slvie)).setText(maSlvie.getName());
        ((TextView) findViewById(R.id.macmcas_address)).setText(maCmcas.getAddress());
        ((TextView) findViewById(R.id.macmcas_phone_number)).setText(maCmcas.getPhoneNumber());
        ((TextView) findViewById(R.id.macmcas_fax_number)).setText(maCmcas.getFaxNumber());
        // The website and email views are kept in fields because the button handlers read their
        // text later. initValues runs before initListeners, so the fields are set before any click
        // can happen.
        webSite = findViewById(R.id.macmcas_web_site);
        webSite.setText(maCmcas.getWebSite());
        email = findViewById(R.id.macmcas_email);
        email.setText(maCmcas.getEmail());
    }

    private void initListeners() {
        findViewById(R.id.macmcas_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoogleMaps();
            }
        });

        findViewById(R.id.macmcas_phone_number_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhoneNumber();
            }
        });

        findViewById(R.id.macmcas_web_site_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String website = webSite.getText().toString();
                // Only non-empty text matching the web URL pattern opens a browser; anything else
                // makes the button do nothing. A site saved without its scheme opens over https.
                if (!TextUtils.isEmpty(website) && Patterns.WEB_URL.matcher(website).matches()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website.contains("://") ? website : "https://" + website));
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.macmcas_email_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailTo = email.getText().toString();
                if (!TextUtils.isEmpty(mailTo) && Patterns.EMAIL_ADDRESS.matcher(mailTo).matches()) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // The bare "mailto:" data limits the intent to email apps. The address goes in
                    // EXTRA_EMAIL as a one-element array, not in the URI.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
                    // only email apps handle this
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Start google maps and show the route to the CMCAS.
     */
    private void showGoogleMaps() {
        // get address string
        String address = maCmcas.getAddress() != null ? maCmcas.getAddress().trim() : "";

        // check if the address is not empty
        if (!TextUtils.isEmpty(address)) {
            // The "geo:0,0?q=" form asks the maps app to search for the address text instead of
            // going to fixed coordinates. Uri.encode escapes spaces and punctuation, so "1 rue A"
            // becomes "1%20rue%20A".
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            // startActivity throws ActivityNotFoundException when no installed app handles geo
            // URIs. The catch turns that into a logged error and a toast instead of a crash.
            try {
                // start google maps activity
                startActivity(mapIntent);
            } catch (ActivityNotFoundException ex) {
                // show error
                Log.e(TAG, "ActivityNotFoundException: ", ex);
                Toast.makeText(getApplicationContext(), getString(R.string.warning_google_maps), Toast.LENGTH_LONG).show();
            }
        } else {
            // show error
            Toast.makeText(getApplicationContext(), getString(R.string.warning_google_maps_coordinates), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Start phone call for MaCMCAS
     */
    private void dialPhoneNumber() {
        String[] perms = {Manifest.permission.CALL_PHONE};
        // If the permission is already held, the number is dialed at once. Otherwise dialing only
        // happens later, in onPermissionsGranted, after the user accepts the request.
        if (EasyPermissions.hasPermissions(this, perms)) {
            Phone.startActivityDial(this, ((TextView) findViewById(R.id.macmcas_phone_number)).getText().toString());
        } else {
            // Do not have permissions, request them now
            PermissionRequest request = new PermissionRequest.Builder(this,
                    REQUEST_PERMISSION_CALL_PHONE,
                    perms)
                    .setRationale(R.string.rationale_ask)
                    .setPositiveButtonText(R.string.rationale_ask_ok)
                    .setNegativeButtonText(R.string.cancel)
                    .build();
            // This shows the rationale dialog first when needed and then the system prompt. The
            // answer comes back through onRequestPermissionsResult with
            // REQUEST_PERMISSION_CALL_PHONE.
            EasyPermissions.requestPermissions(request);
        }
    }
}
