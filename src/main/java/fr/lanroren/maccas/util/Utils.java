/*
 * Unrelated static helpers: density-based dp/pixel conversion, decimal parsing that accepts
 * commas, calendar and date adjustments, and opening the app's store page. They also send a
 * device-registration request on a background thread, check Play Services and load images with
 * Glide.
 */
package fr.lanroren.maccas.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.DeviceRegisterBody;
import fr.lanroren.maccas.network.DeviceRegister;
import fr.lanroren.maccas.network.api.DeviceRegisterApi;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class Utils {

    private final static String TAG = "UTILS";
    public static float convertPixelsToDp(float px){
        // The density scale is densityDpi/160, taken from the system resources. At 480 dpi, 90 px
        // gives 30, rounded to a whole number even though the type is float.
        return Math.round(px/(Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public static float convertDpToPixel(float dp){
        // The inverse of convertPixelsToDp: at 480 dpi, 10 dp gives 30 px, rounded.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public static Double getDoubleFromString(String str) {
        // Every comma becomes a dot, so "12,5" parses as 12.5. str must not be null, and text that
        // still isn't a number makes Double.valueOf throw NumberFormatException.
        if (str.contains(",")){
            str = str.replaceAll(",", ".");
        }
        return Double.valueOf(str);
    }

    public static Calendar getCalendarInUTC(Calendar cal) {
        // Moves the instant forward by the zone and DST offsets, then switches to UTC, so the UTC
        // fields show the old local wall time: 10:00 at UTC+2 reads 10:00 UTC. The given Calendar
        // is changed in place and returned.
        cal.add(Calendar.MILLISECOND, cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        return cal;
    }

    public static Date getStayStartDate(Date date) {
        Date day = new Date();
        // Clamps to now: a null date, or one not after the current moment, gives the current date.
        return (date!=null && date.after(day)) ?  date : day;
    }

    public static void openMaccasInStore(Context context) {

        String PackageName = context.getPackageName();

        try {
            // The market scheme opens the store app; if no app handles it,
            // ActivityNotFoundException falls back to the web page. NEW_TASK lets this start from
            // a context that isn't an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?i/**/d=" + PackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
    public static void sendDeviceRegister(String mToken, Context context, String origin) {
        // Runs on a new thread for each call, because the advertising-id lookup and the
        // synchronous Retrofit call both block.
        new Thread(){
            @Override
            public void run() {

                String uniqueId = null;
                DeviceRegisterApi deviceRegisterApi = DeviceRegister.getClient().create(DeviceRegisterApi.class);
                try {
                    // If the lookup fails, uniqueId stays null and the registration is still sent
                    // without it.
                    uniqueId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    Log.d(TAG, "sendDeviceRegister: uniqueId " + uniqueId);
                } catch (IOException e) {
                    Log.e(TAG, "sendDeviceRegister: ", e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.e(TAG, "sendDeviceRegister: ", e);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e(TAG, "sendDeviceRegister: ", e);
                }

                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                Boolean  isBackgroundRestricted = null;
                // isBackgroundRestricted exists only from API 28, so older devices send null.
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.P
                        ) {
                    isBackgroundRestricted = am.isBackgroundRestricted();
                }

                DeviceRegisterBody deviceRegisterBody = new DeviceRegisterBody(uniqueId, mToken,
                        origin, isGooglePlayServicesAvailable(context),
                        Calendar.getInstance().getTime().toString(),isBackgroundRestricted);
                Log.d(TAG, "sendDeviceRegister: " + deviceRegisterBody);
                Call call = deviceRegisterApi.register(deviceRegisterBody);

                try {
                    // Only the HTTP status is logged; network failures are logged and dropped,
                    // with no retry.
                    Response res = call.execute();
                    Log.d(TAG, "sendDeviceRegister: " + res.code());
                } catch (SocketTimeoutException e) {
                    Log.e(TAG, "sendDeviceRegister: ", e);
                } catch (IOException e) {
                    Log.e(TAG, "sendDeviceRegister: ", e);
                }
            }

        }.start();

    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // True only for SUCCESS; missing, disabled or outdated services all count as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    public static void loadImage(Context context, ImageView imageView, Uri uri) {
        // img_header shows while the image loads; Glide's AUTOMATIC strategy chooses what to cache
        // on disk based on the source.
        Glide.with(context)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.img_header)
                .into(imageView);
    }
}
