package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.ui.interfaces.StayDestination;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * A region named by the server, holding its centers; it is a StayDestination and answers true to
 * isRegion.
 */
public class StayRegion implements Serializable, StayDestination {
    private static final String TAG = "StayRegion";

    //attributes
    @SerializedName("Region")
    private String name;
    @SerializedName("Centers")
    private List<StayCenter> centers;

    /**
     * Gson may build instances without calling this constructor, so fields missing from the JSON
     * stay null.
     */
    public StayRegion(String name, List<StayCenter> centers) {
        this.name = name;
        this.centers = centers;
    }

    // --- CACHE FOR REGIONS ---

    /**
     * methode qui vérifie si le cache pour la liste des régions a expiré
     *
     * @param context contexte de l'application
     * @return true si le cache a expiré
     */
    public static boolean hasCacheExpired(Context context){
        // One day: 1000 * 60 * 60 * 24 = 86400000 ms, still within int range; a TTL of about 25
        // days or more would overflow an int.
        int cacheTimeToLive = 1000 * 60 * 60 * 24; //1 j (3600000 = 1h)
        long cacheCreatedAt;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_regions_cache_file_key_created_at), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The timestamp is written with the cache (setCacheToSharedPreferences); with none stored
        // the default is now, so the check reports not expired.
        cacheCreatedAt = sharedPreferences.getLong(context.getString(R.string.stay_regions_cache_json_key_created_at), (new Date()).getTime());

        Date now = new Date();
        Date expireDate = new Date(cacheCreatedAt + cacheTimeToLive);
        boolean hasExpired = expireDate.before(now);

        // Marks the cache fresh again as soon as expiry is detected, before any refetch; callers
        // must refetch on this single true.
        if(hasExpired){

            editor.putLong(context.getString(R.string.stay_regions_cache_json_key_created_at), (new Date()).getTime());
            editor.apply();
        }

        Log.d(TAG, "hasCacheExpired: " + hasExpired);
        return hasExpired;
    }

    /**
     * méthode qui enregistre la liste des régions dans les SharedPreferences
     *
     * @param newRegions list de régions (seraient les régions mis à jour)
     * @param context    contexte de l'application
     */
    public static void setCacheToSharedPreferences(List<StayRegion> newRegions, Context context) {

        // sharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_regions_cache_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A null list removes the key instead of storing "null".
        if (newRegions != null) {
            // save cache in sharedPreferences
            String newRegionsAsJson = new Gson().toJson(newRegions);
            editor.putString(context.getString(R.string.stay_regions_cache_json_key), newRegionsAsJson);
            context.getSharedPreferences(context.getString(R.string.stay_regions_cache_file_key_created_at), Context.MODE_PRIVATE).edit()
                    .putLong(context.getString(R.string.stay_regions_cache_json_key_created_at), (new Date()).getTime()).apply();
        } else {
            editor.remove(context.getString(R.string.stay_regions_cache_json_key));
        }
        editor.apply();
    }

    /**
     * méthode qui récupère la liste des régions en cache
     *
     * @param context contexte de l'application
     * @return list de régions en cache
     */
    public static List<StayRegion> getCacheFromSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_regions_cache_file_key), Context.MODE_PRIVATE);
        // Empty default when nothing is cached; Gson then yields null instead of an empty list.
        String oldRegionAsJson = sharedPreferences.getString(context.getString(R.string.stay_regions_cache_json_key), "");
        Type oldRegionsArrayType = new TypeToken<List<StayRegion>>() {
        }.getType();
        return (new Gson()).fromJson(oldRegionAsJson, oldRegionsArrayType);
    }

    // --- CACHE FOR REGIONS ---
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StayCenter> getCenters() {
        return centers;
    }

    public void setCenters(List<StayCenter> centers) {
        this.centers = centers;
    }

    @Override
    public String toString() {
        // Returns only the name, so a list or adapter shows the region name as plain text.
        return name;
    }

    @Override
    public boolean isRegion() {
        return true;
    }
}
