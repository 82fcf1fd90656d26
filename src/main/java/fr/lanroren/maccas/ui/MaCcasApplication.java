/*
 * Application subclass that holds the app's endpoint constants and runs start-up work. onCreate
 * first wipes selected SharedPreferences files, then stores the singleton behind getInstance and
 * hasNetwork, sends the current Firebase token to the backend, increments two launch counters and
 * subscribes to the environment's topic. Many constants are picked at compile time from the DEBUG,
 * DEV, ENV and FIRE_BASE_ENVIRONMENT flags. loginUser and logoutUser set or remove the show-login
 * flag in the login preferences and move the user to MainActivity or LoginActivity.
 */
package fr.lanroren.maccas.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.lanroren.maccas.BuildConfig;
import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Insurance;
import fr.lanroren.maccas.model.StayMyBooking;
import fr.lanroren.maccas.service.AttestationActivService;
import fr.lanroren.maccas.ui.activity.LoginActivity;
import fr.lanroren.maccas.ui.activity.MainActivity;
import fr.lanroren.maccas.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MaCcasApplication extends MultiDexApplication {

    /**
     * Picks the backend environment label and the Firebase topic through the constants that
     * compare against it.
     */
    public enum FireBaseEnvironment {
        ANDROID_DEV,
        ANDROID_PROD
    }

    public static final boolean DEBUG = false;
    public static final boolean DEV = false;
    public static final boolean PROD = true;
    /**
     * ENV true means production, and the ternaries below pick production hosts and service strings
     * from it.
     */
    public static final boolean ENV = PROD;

    public static final FireBaseEnvironment FIRE_BASE_ENVIRONMENT = FireBaseEnvironment.ANDROID_PROD;

    public static final String USER_NIA = "<USER_NIA>";
    public static final String USER_PASSWORD = "<USER_PASSWORD>";
    public static final String CCAS_RESAF_URL = "https://www.social-portal.example/activ/index.php/adultes/deposer/";

    private static final String TAG = "MaCcasApplication";
    public static final String TRIGGER = "TRIGGER";
    /**
     * The production web service host is used when ENV is true, and the lab host otherwise.
     */
    public static final String WS_BASE_URL = (ENV) ? "https://ws-mobile.social-portal.example" : "https://lab-ws-mobile.social-portal.example";
    public static final String WS_URL = WS_BASE_URL + "/routing/router.svc/rest/";
    public static final String CCAS_BASE_URL = "https://www.social-portal.example";
    public static final String CCAS_COOKIE_DOMAIN_NAME = ".social-portal.example";
    public static final String CCAS_ACTIV_BASE_URL = "https://www.social-portal.example/activ/index.php";
    public static final String CCAS_ACTIV_AJAX_AUTHENTICATION_URL = CCAS_ACTIV_BASE_URL + "/ajaxidentification/identification/";
    public static final String CCAS_ACTIV_PASSWORD_FORGOTTEN_URL = CCAS_ACTIV_BASE_URL + "/motdepasseoublie";

    public static final String CCAS_CMCAS_URL = CCAS_BASE_URL + "/application_ccasfrv4.php/cmcas/";
    public static final String CCAS_CULTURE_AND_LEISURE_PORTAL_BASE_URL = "https://leisure.social-portal.example/";
    public static final String CCAS_CULTURE_AND_LEISURE_MY_ACCOUNT_URL = CCAS_CULTURE_AND_LEISURE_PORTAL_BASE_URL + "mon-compte";
    public static final String CCAS_RESALYS_BASE_URL = "https://booking.social-portal.example";
    /**
     * There are seven %s placeholders, filled in order: campaign code, establishment, adults,
     * babies, start date, number of days, calendar parameters. The return URL is a fixed value and
     * not a placeholder. GDS_BASE_RETURN_URL is declared later, but it is a compile-time constant,
     * so it is inlined rather than read as null.
     */
    public static final String CCAS_RESALYS_URL = CCAS_RESALYS_BASE_URL + "/rsl/clickbooking?display=search_results" +
            "&actions=login;updateCriterias;getProposals" +
            "&webuser=web_fr&search_page=1&criterias_object_name=search_form" +
            "&tokens=ignore_token" +
            "&isFromMaCcas=1" +
            "&search_form_campaign_code=%s" +
            "&search_form_etab=%s" +
            "&search_form_nb_adults=%s" +
            "&search_form_nb_babies=%s" +
            "&search_form_start_date=%s&search_form_nb_days=%s" +
            "&calendar_parameters=%s" +
            "&url_retour_gds=" + MaCcasApplication.GDS_BASE_RETURN_URL + "&";
    // The first %s is the booking base URL
    public static final String CCAS_RESALYS_URL_CALENDAR = "%s/rsl/ccascalendar?sub_page=calendar2.htm" +
            "&webuser=web_fr" +
            "&trigramme=%s" +
            "&campaign_code=%s" +
            "&nb_adults=%s" +
            "&nb_babies=%s" +
            "&%s";

    /**
     * Two %s: the trigramme, then the campaign code.
     */
    public static final String CCAS_RESALYS_URL_GET_ESTABLISHMENT_ID = CCAS_RESALYS_BASE_URL + "/rsl/ccascalendar?sub_page=getEtabId" +
            "&webuser=web_fr" +
            "&trigramme=%s" +
            "&campaign_code=%s";

    /**
     * The %s takes the nia value that AttestationActivService pulls from the stored attestation
     * URL.
     */
    public static final String CCAS_ACTIV_ATTESTATION_URL = CCAS_ACTIV_BASE_URL + "/compte/attestationpdf?nia=%s";

    /**
     * FIREBASE
     */
    public static final String WS_DEVICE_REGISTER = (DEBUG || DEV) ? "device/test/register" : ENV ? "device/register" : "device/register";
    /**
     * With DEBUG and DEV both false, the non-test paths are used.
     */
    public static final String WS_HAS_TO_UPDATE = (DEBUG || DEV) ? "device/test/android/has-to-update" : "device/android/has-to-update";
    public static final String WS_SERVER_IN_MAINTENANCE = "rubrique/maintenance/infos";

    public static final String WS_BO_API = (DEBUG || DEV) ? "https://backoffice.social-portal.example/api/" : "https://backoffice.social-portal.example/api/";
    /**
     * With ANDROID_PROD this gives "prod", and FIREBASE_TOPIC below gives "ANDROID_PROD".
     */
    public static final String WS_BO_API_ENVIRONMENT = (FIRE_BASE_ENVIRONMENT == FireBaseEnvironment.ANDROID_DEV) ? "dev" : "prod";
    public static final String FIREBASE_TOPIC = (FIRE_BASE_ENVIRONMENT == FireBaseEnvironment.ANDROID_DEV) ? "ANDROID_DEV" : "ANDROID_PROD";
    public static final String WS_BO_API_AUTHORIZATION_BASIC_LOGIN = "<BO_API_BASIC_LOGIN>";
    public static final String WS_BO_API_AUTHORIZATION_BASIC_PASSWORD = "<BO_API_BASIC_PASSWORD>";

    /**
     * SERVICES
     */
    public static final String WS_AUTHENTICATION = (DEBUG || DEV) ? "?service=Authentication" : ENV ? "?service=Authentication" : "?service=1";
    /**
     * Each service constant has three branches: test when DEBUG or DEV is set, production when ENV
     * is set, and a numeric fallback; with the flags as declared, the ENV branch is taken.
     */
    public static final String WS_UPDATE_EMAIL = (DEBUG || DEV) ? "?service=Authentication&methodeUri=1" : ENV ? "?service=Authentication&methodeUri=1" : "?service=2";
    public static final String WS_DISCONNECT = (DEBUG || DEV) ? "?service=Authentication" : ENV ? "?service=Authentication" : "?service=3";
    public static final String WS_GET_CONTRACTS = (DEBUG || DEV) ? "?service=MaCCASService" : ENV ? "?service=MaCCASService" : "?service=1";
    public static final String WS_GET_CITIES = (DEBUG || DEV) ? "?service=StayService&methodeUri=Cities" : ENV ? "?service=StayService&methodeUri=Cities" : "?service=2";
    public static final String WS_SEARCH_STAYS = (DEBUG || DEV) ? "?service=StayService&methodeUri=SearchSejour" : ENV ? "?service=StayService&methodeUri=SearchSejour" : "?service=3";
    public static final String WS_GET_DEVICES = (DEBUG || DEV) ? "?service=Authentication" : ENV ? "?service=Authentication" : "?service=4";
    public static final String WS_STAYS_BOOKED = (DEBUG || DEV) ? "?service=StayService&methodeUri=Reservation" : ENV ? "?service=StayService&methodeUri=Reservation" : "?service=5";
    public static final String WS_STAY_BOOKED = (DEBUG || DEV) ? "?service=StayService&methodeUri=Reservation/Details" : ENV ? "?service=StayService&methodeUri=Reservation/Details" : "?service=6";
    public static final String WS_STAYS_LESS_THAN_30_DAYS = (DEBUG || DEV) ? "?service=StayService&methodeUri=LessThan30Days" : ENV ? "?service=StayService&methodeUri=LessThan30Days" : "?service=7";
    public static final String WS_STAY_AVAILABLE_DATES = (DEBUG || DEV) ? "?service=StayService&methodeUri=AvailableDates" : ENV ? "?service=StayService&methodeUri=AvailableDates" : "?service=8";
    public static final String WS_STAYS_GET_STAY = (DEBUG || DEV) ? "?service=StayService&methodeUri=GetSejour" : ENV ? "?service=StayService&methodeUri=GetSejour" : "?service=9";
    public static final String WS_AUTHORIZATION_BASIC_LOGIN = "<WS_BASIC_LOGIN>";
    public static final String WS_AUTHORIZATION_BASIC_PASSWORD = "<WS_BASIC_PASSWORD>";
    public static final String ADD_REVIEW = "https://backoffice.social-portal.example/api/rubrique/avis/add";
    /**
     * The one %s is appended after /sejours/photos/.
     */
    public static final String STAY_THUMBNAIL_URL = CCAS_BASE_URL + "/sejours/photos/%s";
    /**
     * GDS_BASE_URL is declared just below, but it is a compile-time constant, so it is inlined
     * here rather than read as null; the two %s fill the path after centre_photos and after max_.
     */
    public static final String STAY_THUMBNAIL_LIST_URL = MaCcasApplication.GDS_BASE_URL + "/media/centre_photos/%s/max_%s";
    public static final String GDS_BASE_URL = "http://holidays.social-portal.example";
    public static final String GDS_BASE_RETURN_URL = "fakeprotocol://fakeuri";
    public static final String GDS_CATALOGEUR_BASE_URL = "https://catalog.social-portal.example";
    public static final String GDS_CATALOGEUR_MEDIA_URL = GDS_CATALOGEUR_BASE_URL + "/media/sejour/%s";
    public static final String GDS_CATALOGEUR_SEARCH_URL = GDS_CATALOGEUR_BASE_URL + "/search?gamme=1";
    /**
     * Three %s fill the last three path segments after sejour/fiche.
     */
    public static final String GDS_STAY_DETAIL_URL = GDS_BASE_URL + "/espace_vacances.php/sejour/fiche/%s/%s/%s";

    public static final String JOURNAL_URL = "https://news.social-portal.example/";

    // Bookstore
    public static final String BOOKSTORE_URL = "https://bookstore.social-portal.example/beneficiaires/50";

    public static final String RESALYS_NEO_BASE_URL = "https://booking-neo.social-portal.example";

    /**
     * Set in onCreate and null before then; Android runs onCreate before creating activities,
     * services and receivers.
     */
    private static MaCcasApplication instance;

    public static MaCcasApplication getInstance() {
        return instance;
    }

    /**
     * Static shortcut for code with no Context at hand; it goes through the singleton, so it
     * relies on onCreate having run.
     */
    public static boolean hasNetwork() {
        return getInstance().checkIfHasNetwork();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first so stale preference files are cleared before other start-up steps read or
        // write them.
        clearSharedPreferences();

        MaCcasApplication.instance = this;

        Log.d(TAG, "onCreate: env " + ENV);
        Log.d(TAG, "onCreate: ws base url " + WS_BASE_URL);

        // Asynchronous: the token is sent later, from the task's completion listener.
        uploadCurrentFirebaseRegistrationToken();
        incrementLaunchCount();

        // The listener fires when the subscription finishes, whether it succeeded or failed, and
        // only logs.
        FirebaseMessaging.getInstance().subscribeToTopic(FIREBASE_TOPIC)
                .addOnCompleteListener(task -> Log.d(TAG, "onComplete: Subscription to topic " + FIREBASE_TOPIC));
    }

    /**
     * Both counters start from 0 when missing, so the first launch stores 1 in each, and stored
     * values 4 and 2 become 5 and 3. They live in the app file, which the start-up wipe never
     * clears, so they survive upgrades.
     */
    private void incrementLaunchCount() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_file_key), Context.MODE_PRIVATE);
        int launch = sharedPref.getInt(getString(R.string.launch_count), 0);
        int launchAfter = sharedPref.getInt(getString(R.string.launch_count_after_ask_me_clicked), 0);
        ++launch;
        ++launchAfter;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.launch_count), launch);
        editor.putInt(getString(R.string.launch_count_after_ask_me_clicked), launchAfter);
        editor.apply();
    }

    private void uploadCurrentFirebaseRegistrationToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed task only logs a warning; onNewToken in the messaging service
                        // also reports tokens when they change.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String firebaseDeviceToken = task.getResult().getToken();

                        Utils.sendDeviceRegister(firebaseDeviceToken, getApplicationContext(), "APP_START");

                        Log.d(TAG, "FCM_TOKEN" + firebaseDeviceToken);
                    }
                });
    }

    /**
     * The stay caches are always wiped. The login, user and other caches are wiped only when the
     * stored version code is missing or is not BuildConfig.VERSION_CODE, which happens on first run
     * or after another version. After that, the version code is written so the next start keeps them.
     */
    private void clearSharedPreferences() {
        // Clean data that are no longer wanted all versions.
        List<String> files = new ArrayList<>();
        // These stay-related files are cleared on every start, whatever the version.
        files.add("stay");
        files.add(getString(R.string.stay_list_filter_file_key));
        files.add(getString(R.string.stay_less_than_30_days_file_key));
        files.add(getString(R.string.stay_searches_file_key));
        files.add(getString(R.string.stay_search_filter_file_key));
        files.add(getString(R.string.preference_restart_file_key));

        // The version code lives in the app file, which is never in the clear list, so it survives
        // the wipe it controls.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_file_key), Context.MODE_PRIVATE);
        int storedVersionCode = prefs.getInt(getString(R.string.app_version_code_key), -1);
        // The first test is implied by the second; any value other than the version code, including -1,
        // triggers the wider wipe.
        if (storedVersionCode < 0 || storedVersionCode != BuildConfig.VERSION_CODE) {
            Log.d(TAG, "clearSharedPreferences: Deleting FireBase Instance ID" + FirebaseInstanceId.getInstance().getId());
            Log.d(TAG, "clearSharedPreferences: Firebase creation time" + FirebaseInstanceId.getInstance().getCreationTime());
            // Added only when the version changes, so an upgrade also drops recent searches,
            // login, splash, interstitial, region and booking caches and user data.
            files.add(getString(R.string.stay_recent_searches_file_key));
            files.add(getString(R.string.preference_login_file_key));
            files.add(getString(R.string.preference_splash_screen_file_key));
            files.add(getString(R.string.preference_intersticial_file_key));
            files.add(getString(R.string.stay_regions_cache_file_key));
            files.add(getString(R.string.stay_my_booking_cache_file_key));
            files.add(getString(R.string.user_file_key));
        }

        for (String file : files) {
            // clearing preferences
            SharedPreferences filePrefs = getSharedPreferences(file, Context.MODE_PRIVATE);
            // clear() empties the whole file, and apply() writes it asynchronously.
            filePrefs.edit().clear().apply();
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Written after the wipe, so a crash before this point makes the next start repeat the
        // wider wipe.
        editor.putInt(getString(R.string.app_version_code_key), BuildConfig.VERSION_CODE);
        editor.apply();
    }

    private boolean checkIfHasNetwork() {
        ConnectivityManager manager =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Check internet connection
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Cette méthode lance le service qui va partir à la recherche du pdf attestation Activ.
     * Le service a besoin de la permission WRITE_EXTERNAL_STORAGE, par conséquent vérifiez sa
     * présence avant d'initier le PdfService.
     */
    private void initPdfService() {
        // AttestationActivService checks the permission itself and does nothing without it.
        startService(new Intent(getApplicationContext(), AttestationActivService.class));
    }

    /********************************************** User state method ********************************************************/
    public void loginUser(@NonNull Activity activity) {
        Context context = activity.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences(activity.getString(R.string.preference_login_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // false hides the login screen for later starts until logoutUser removes the key.
        editor.putBoolean(context.getString(R.string.show_login_key), false);
        editor.apply();

        // Redirect to MainActivity
        activity.startActivity(new Intent(activity, MainActivity.class));
        // finish removes only the calling activity, so back from MainActivity does not return to
        // it.
        activity.finish();
    }

    public void logoutUser(@NonNull Activity activity) {

        Log.d(TAG, "logoutUser");

        Context context = activity.getApplicationContext();

        SharedPreferences preferences = context.getSharedPreferences(activity.getString(R.string.preference_login_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is removed rather than set, so whoever reads it falls back to its default.
        editor.remove(activity.getString(R.string.show_login_key));
        editor.apply();

        // Cached bookings and insurance data are dropped along with the login flag.
        StayMyBooking.unsetCache(context);
        Insurance.unsetCache(context);

        // Redirect to LoginActivity
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // finishAffinity closes the caller and the activities below it in this task, so back from
        // LoginActivity does not return to a logged-in screen.
        activity.finishAffinity();
    }
}
