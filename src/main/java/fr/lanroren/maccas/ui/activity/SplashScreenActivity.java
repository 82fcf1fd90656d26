package fr.lanroren.maccas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.ApplicationMaintenance;
import fr.lanroren.maccas.model.HasToUpdate;
import fr.lanroren.maccas.network.DeviceRegister;
import fr.lanroren.maccas.network.api.DeviceRegisterApi;
import fr.lanroren.maccas.network.interfaces.RestDelegate;
import fr.lanroren.maccas.util.AsyncTaskExecutor;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * SplashScreenActivity :
 * gère l'affichage de l'écran d'accueil pendant un certain temps
 * <p>
 */
public class SplashScreenActivity extends AppCompatActivity {
    // static variables
    public static String TAG = "SplashScreenActivity";
    // delay before leaving the splash-screen, in milliseconds
    private static int SPLASH_SCREEN_TIME_OUT = 3000;
    // posts the delayed start of the interstitial, removed when this activity is destroyed
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Log.d(TAG, "====================================================");
        Log.d(TAG, "=======         SplashScreenActivity         =======");
        Log.d(TAG, "====================================================");

        // Any extra whose key is "notification_body", matched case-insensitively, skips the
        // maintenance and update checks entirely and opens the text screen. An empty body falls
        // through to the normal flow; a null body would throw on isEmpty().
        if (getIntent().getExtras() != null) {
            Set<String> keys = getIntent().getExtras().keySet();
            for (String key : keys) {
                if (key.equalsIgnoreCase("notification_body")) {
                    String message = (String) getIntent().getExtras().get(key);
                    if (!message.isEmpty()) {
                        Intent intent = new Intent(this, SimpleTextViewActivity.class);
                        intent.putExtra(SimpleTextViewActivity.FROM, SimpleTextViewActivity.SimpleTextViewActivityStartingFrom.SPLASH_SCREEN_ACTIVITY);
                        intent.putExtra(SimpleTextViewActivity.TEXT, message);
                        // CLEAR_TASK with NEW_TASK starts the text screen in a cleared task, so this
                        // activity does not stay beneath it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return;
                    }
                }
            }
        }
        // on teste si l'application est en maintenance
        isInMaintenance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getExtras() hands back a copy of the intent's extras, so the key is removed from the
        // intent itself; the body is then gone if onCreate runs again.
        if (getIntent().getExtras() != null) {
            getIntent().removeExtra("notification_body");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * handleActivityRedirection
     * gère les redirections en fonction de la version et du paramètre
     *
     * @param hasToUpdate
     * @return void
     */
    private void handleActivityRedirection(Boolean hasToUpdate) {
        // A null result, for example when the background task fails, is treated like "no update
        // needed".
        if (hasToUpdate != null && hasToUpdate) {
            startActivity(new Intent(this, MessageActivity.class));
            finish();
        } else {
            // showSplashScreen() clears its flag as a side effect, so only the first launch waits
            // SPLASH_SCREEN_TIME_OUT; later launches go straight to the interstitial.
            if (showSplashScreen()) {
                // New Handler to start the InterstitialActivity
                // and close this Splash-Screen after some seconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Create an Intent that will start the interstitial screen.
                        Intent interstitialIntent = new Intent(SplashScreenActivity.this, InterstitialActivity.class);
                        startActivity(interstitialIntent);
                        finish();
                    }
                }, SPLASH_SCREEN_TIME_OUT);
            } else {
                startActivity(new Intent(this, InterstitialActivity.class));
                finish();
            }
        }
    }

    /**
     * showSplashScreen :
     * permet de retourner un boolean pour portant
     * indique si le splash-screen doit être représenté
     * et mets à jour le paramètrage
     *
     * @return Boolean
     */
    private Boolean showSplashScreen() {
        // in order to show or hide the splash-screen (for now is only shown once
        // we use application preferences
        SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences(getString(R.string.preference_splash_screen_file_key), Context.MODE_PRIVATE);
        // The resource default applies only until the first call writes false; after that the
        // stored value always wins.
        Boolean defaultValue = getResources().getBoolean(R.bool.show_splash_screen_default_value);
        Boolean showSplashScreen = sharedPreferences.getBoolean(getString(R.string.show_splash_screen_key), defaultValue);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written before the value is returned, so the splash delay is consumed even if navigation
        // never happens.
        editor.putBoolean(getString(R.string.show_splash_screen_key), false);
        editor.apply();
        return showSplashScreen;
    }

    /**
     * getFormattedVersionNumber:
     * formatte l'affichage d'une chaîne de caractère pour un version
     * la chaîne de caractères est transformée en véritable LONG pour faciliter les comparaisons
     *
     * @param versionNumber
     * @return long
     */
    private long getFormattedVersionNumber(String versionNumber) {
        Log.d(TAG, "getFormattedVersionNumber: versionNumber " + versionNumber);
        // Keeps the digits of each dot-separated part, padded to three, then pads or cuts them to
        // exactly 12 so they compare as numbers: "1.2.3" gives "001002003000", and "1.10" gives
        // "001010000000", which is above "1.2.3". A version with no digits becomes 0.
        String stringDecimalDigits = "";
        for (String part : versionNumber.split("\\.")) {
            stringDecimalDigits = stringDecimalDigits.concat(String.format(Locale.ROOT, "%3s", part.replaceAll("[^0-9]", "")).replace(' ', '0'));
        }
        if (stringDecimalDigits.length() > 12) {
            stringDecimalDigits = stringDecimalDigits.substring(0, 12);
        } else {
            while (stringDecimalDigits.length() < 12) {
                stringDecimalDigits = stringDecimalDigits.concat("0");
            }
        }
        Log.d(TAG, "getFormattedVersionNumber: stringDecimalDigits " + stringDecimalDigits);
        try {
            return Long.valueOf(stringDecimalDigits);
        } catch (NumberFormatException e) {
            // Unreachable in practice, since 12 digits always fit in a long; -1 would sort below
            // every real version.
            return -1;
        }
    }

    /**
     * showUpdateActivity :
     * permet de déterminer s'il faut rediriger l'utilisateur vers une page
     * indiquant qu'il faut mettre à jour l'application
     *
     * @return boolean
     */
    private boolean showUpdateActivity() {
        boolean showMessageActivity = false;
        DeviceRegisterApi apiService =
                DeviceRegister.getClient().create(DeviceRegisterApi.class);
        Call<HasToUpdate> call = apiService.hasToUpdate();
        try {
            // A synchronous network call, so this must run off the main thread; it is only invoked
            // from doInBackground.
            Response<HasToUpdate> response = call.execute();
            if (response.code() == 200) {
                HasToUpdate hasToUpdate = response.body();
                if (hasToUpdate != null
                        && hasToUpdate.isHasToUpdate()
                        && !TextUtils.isEmpty(hasToUpdate.getVersion())) {
                    // app current version
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    long configuredVersion = getFormattedVersionNumber(hasToUpdate.getVersion());
                    long appVersion = getFormattedVersionNumber(version);
                    // An update is required only when the server version is strictly greater;
                    // equal versions pass.
                    if (configuredVersion > appVersion) {
                        showMessageActivity = true;
                    }
                }
            }
        } catch (IOException | PackageManager.NameNotFoundException ignored) {
        }
        return showMessageActivity;
    }

    /**
     * isInMaintenance:
     * permet de déterminer si l'application doit afficher
     * un maintenance-message au lieu de l'interstitiel
     *
     * @return void
     */
    private void isInMaintenance() {

        // Both outcomes continue into hasToUpdate(), so a failed maintenance check never blocks
        // startup.
        DeviceRegister.getMaintenance(new RestDelegate() {
            @Override
            public void onSuccess(Object result) {
                ApplicationMaintenance applicationMaintenance = (ApplicationMaintenance) result;
                Log.d(TAG, "onSuccess: " + applicationMaintenance);
                if (applicationMaintenance != null
                        && applicationMaintenance.getApplicationMaintenance() != null
                        && applicationMaintenance.getApplicationMaintenance().isUnderMaintenance()) {
                    Intent intent = new Intent(SplashScreenActivity.this, MessageActivity.class);
                    intent.putExtra(MessageActivity.ACTIVITY_TYPE, MessageActivity.MESSAGE_ACTIVITY);
                    intent.putExtra(MessageActivity.MESSAGE, applicationMaintenance.getApplicationMaintenance().getMaintenanceMessage());
                    startActivity(intent);
                    finish();
                } else {
                    hasToUpdate();
                }
            }

            @Override
            public void onError(String errorBody) {
                Log.d(TAG, "onError: " + errorBody);
                hasToUpdate();
            }
        });
    }

    /**
     * hasToUpdate:
     * toujours devant l'appelle api asynchrone,
     * il n'est pas possible d'exécuter une fonction si
     * le rétour de cette derniere est souhaitée.
     * C'est l'objet de cette classe
     *
     * @return void
     */
    private void hasToUpdate() {
        // The update check runs in the background and its result is redirected on the post-execute
        // callback; an exception is logged and redirects as if no update were needed.
        new AsyncTaskExecutor().execute(new AsyncTaskExecutor.Callback<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return showUpdateActivity();
            }

            @Override
            public void onPostExecute(Boolean result) {
                handleActivityRedirection(result);
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "hasToUpdate onError : " + e);
                handleActivityRedirection(null);
            }

            @Override
            public void onPreExecute() {

            }
        });
    }
}
