package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fr.lanroren.maccas.R;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class Insurance {

    private static final String TAG = "Insurance";
    @SerializedName("LibelleContrat")
    private String contractName;
    @SerializedName("NumContrat")
    private String contractNumber;

    /**
     * Returns if current cache has expired by 1 day.
     * @param context current context
     * @return if current cache has expired by 1 day.
     */
    public static boolean hasCacheExpired(Context context) {
        // The creation time lives in its own preferences file, apart from the cached list, so
        // unsetCache does not clear it.
        SharedPreferences pref = context.getSharedPreferences(
                context.getString(R.string.insurance_cache_file_key_created_at),
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = pref.edit();

        // The time is written with the cache (setCacheToSharedPreferences); with none stored the
        // default is now, so the check reports not expired.
        long dateTimeInMillis = pref.getLong(
                context.getString(R.string.insurance_cache_json_key_created_at),
                new Date().getTime()
        );

        // Si le cache a expiré depuis plus d'un jour
        dateTimeInMillis += 86400000; // + 24 heures

        // Expired only when the stored time plus 24 hours (86,400,000 ms) is strictly before now.
        boolean hasExpired = new Date(dateTimeInMillis).before(new Date());

        // Checking expiry also restarts the 24-hour window, so a second call right after a true
        // result returns false; callers must refresh the cache on the first true.
        if (hasExpired) {
            // On reset la heure du cache
            editor.putLong(
                    context.getString(R.string.insurance_cache_json_key_created_at),
                    new Date().getTime()
            );
            editor.apply();
        }

        Log.d(TAG, "hasCacheExpired: " + hasExpired);

        return hasExpired;
    }

    /**
     * Set the current list of insurances in cache
     * @param insurances List of insurance to put in cache
     * @param context current context
     */
    public static void setCacheToSharedPreferences(List<Insurance> insurances, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                context.getString(R.string.insurance_cache_file_key),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = pref.edit();

        // A null list removes the key rather than storing "null", so a later read returns null
        // again.
        if (insurances != null) {
            Gson gson = new Gson();
            String json = gson.toJson(insurances);
            editor.putString(
                    context.getString(R.string.insurance_cache_json_key),
                    json
            );
            context.getSharedPreferences(
                    context.getString(R.string.insurance_cache_file_key_created_at),
                    Context.MODE_PRIVATE
            ).edit().putLong(
                    context.getString(R.string.insurance_cache_json_key_created_at),
                    new Date().getTime()
            ).apply();
        } else {
            editor.remove(
                    context.getString(R.string.insurance_cache_json_key)
            );
        }
        editor.apply();
    }

    /**
     * Get the current list of insurances in cache
     * @param context current context
     * @return List of insurances in cache
     */
    public static List<Insurance> getCacheFromSharedPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                context.getString(R.string.insurance_cache_file_key),
                Context.MODE_PRIVATE
        );
        String jsonInsurances = pref.getString(
                context.getString(R.string.insurance_cache_json_key),
                ""
        );
        // TypeToken keeps the generic List<Insurance> type that erasure would otherwise lose, so
        // Gson builds Insurance elements rather than maps.
        Type insuranceListType = new TypeToken<List<Insurance>>(){}.getType();
        Gson gson = new Gson();
        // Returns null when nothing is cached, since Gson maps the empty default string to null;
        // an empty cached list comes back as an empty list.
        return gson.fromJson(jsonInsurances, insuranceListType);
    }

    /**
     * Clears only the list file; the creation timestamp in the separate file survives.
     */
    public static void unsetCache(Context context) {
        unsetCacheFromSharedPreferences(context, R.string.insurance_cache_file_key);
    }

    private static void unsetCacheFromSharedPreferences(Context context, int fileKeyResId) {
        SharedPreferences pref = context.getSharedPreferences(
                context.getString(fileKeyResId),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = pref.edit();

        // clear() removes every key in that preferences file, not just the JSON entry.
        editor.clear();
        editor.apply();
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }
}
