/*
 * Stores lists of Stay objects as Gson JSON strings in SharedPreferences. There are separate
 * stores for recent searches, favorites, searches and stays under 30 days, each named by a pair of
 * string resources for its file and key. The public methods pick a store and hand off to private
 * helpers that read, change and rewrite the whole list. Two entries count as the same stay when
 * year, season and stay code concatenate to equal strings. Reads sort by natural order, start date
 * or name, depending on the store; searches stay in saved order.
 */
package fr.lanroren.maccas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StayUtil {
    private static final String TAG = "StayUtil";

    public static void setToSharedPreferencesRecentSearches(Stay stay, Context context) {
        int fileKey = R.string.stay_recent_searches_file_key;
        int jsonKey = R.string.stay_recent_searches_json_key;

        setToSharedPreferences(stay, context, fileKey, jsonKey);
    }

    public static List<Stay> getFromSharedPreferencesRecentSearches(Context context) {
        int fileKey = R.string.stay_recent_searches_file_key;
        int jsonKey = R.string.stay_recent_searches_json_key;

        List<Stay> stays = getFromSharedPreferences(context, fileKey, jsonKey);

        // Uses Stay's own natural ordering; null means nothing has been saved yet.
        if (stays != null)
            Collections.sort(stays);

        return stays;
    }

    public static void unsetToSharedPreferencesRecentSearches(Stay stay, Context context) {
        int fileKey = R.string.stay_recent_searches_file_key;
        int jsonKey = R.string.stay_recent_searches_json_key;

        unsetToSharedPreferences(stay, context, fileKey, jsonKey);
    }

    public static void setToSharedPreferencesLessThan30Days(List<Stay> stays, Context context) {
        int fileKey = R.string.stay_less_than_30_days_file_key;
        int jsonKey = R.string.stay_less_than_30_days_json_key;

        // Passing null removes the saved list but still stamps a new creation time.
        setToSharedPreferences(stays, context, fileKey, jsonKey);
        // The write time goes to a separate preferences file so that hasCacheExpiredLessThan30Days
        // can measure how old the cache is.
        context.getSharedPreferences(context.getString(R.string.stay_less_than_30_days_file_key_created_at), Context.MODE_PRIVATE).edit()
                .putLong(context.getString(R.string.stay_less_than_30_days_json_key_created_at), new Date().getTime()).apply();
    }

    public static boolean hasCacheExpiredLessThan30Days(Context context) {
        SharedPreferences createdAtPreferences = context.getSharedPreferences(context.getString(R.string.stay_less_than_30_days_file_key_created_at),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = createdAtPreferences.edit();

        Date date = new Date();
        // Defaulting to now makes a missing timestamp count as fresh, not expired.
        long stayLessThan30DaysCachedDateMillis = createdAtPreferences.getLong(context.getString(R.string.stay_less_than_30_days_json_key_created_at),
                date.getTime());
        // the cache is considered expired one day after it was stored
        boolean result = new Date(stayLessThan30DaysCachedDateMillis + 86400000).before(new Date());
        // Once expired, the timestamp is reset to now, so the next call returns false until
        // another day passes, even if the list was never rewritten. Stored at 08:00 and checked at
        // 09:00 the next day gives true; a recheck at 09:05 gives false.
        if (result) {
            editor.putLong(context.getString(R.string.stay_less_than_30_days_json_key_created_at), new Date().getTime());
            editor.apply();
        }

        Log.d(TAG, "hasCacheExpiredLessThan30Days: " + result);
        return result;
    }

    public static List<Stay> getFromSharedPreferencesLessThan30Days(Context context) {
        int fileKey = R.string.stay_less_than_30_days_file_key;
        int jsonKey = R.string.stay_less_than_30_days_json_key;

        List<Stay> stays = getFromSharedPreferences(context, fileKey, jsonKey);

        if (stays != null)
            Collections.sort(stays, getStartDateComparator());

        return stays;
    }

    public static List<Stay> getFromSharedPreferencesSearches(Context context) {
        int fileKey = R.string.stay_searches_file_key;
        int jsonKey = R.string.stay_searches_json_key;

        List<Stay> stays = getFromSharedPreferences(context, fileKey, jsonKey);

        return stays;
    }

    public static void setToSharedPreferencesSearches(List<Stay> stays, Context context) {
        int fileKey = R.string.stay_searches_file_key;
        int jsonKey = R.string.stay_searches_json_key;

        setToSharedPreferences(stays, context, fileKey, jsonKey);
    }

    public static void unsetToSharedPreferencesSearches(Context context) {
        int fileKey = R.string.stay_searches_file_key;

        // Clears the whole searches file, not just its JSON key.
        unsetToSharedPreferences(context, fileKey);
    }

    public static void setToSharedPreferencesFavorites(Stay stay, Context context) {
        int fileKey = R.string.stay_favorites_file_key;
        int jsonKey = R.string.stay_favorites_json_key;

        setToSharedPreferences(stay, context, fileKey, jsonKey);
    }

    public static void unsetToSharedPreferencesFavorites(Stay stay, Context context) {
        int fileKey = R.string.stay_favorites_file_key;
        int jsonKey = R.string.stay_favorites_json_key;

        unsetToSharedPreferences(stay, context, fileKey, jsonKey);
    }

    public static boolean hasFromSharedPreferencesFavorites(Stay stay, Context context) {
        int fileKey = R.string.stay_favorites_file_key;
        int jsonKey = R.string.stay_favorites_json_key;

        return hasFromSharedPreferences(stay, context, fileKey, jsonKey);
    }

    public static List<Stay> getFromSharedPreferencesFavorites(Context context) {
        int fileKey = R.string.stay_favorites_file_key;
        int jsonKey = R.string.stay_favorites_json_key;

        List<Stay> stays = getFromSharedPreferences(context, fileKey, jsonKey);

        if (stays != null)
            Collections.sort(stays, getNameComparator());

        return stays;
    }

    /**
     * Reads the store again and scans it in order. It is true at the first entry whose
     * year+season+stayCode string equals the given stay's, and false when nothing is saved.
     */
    private static boolean hasFromSharedPreferences(Stay stay, Context context, int fileKey, int jsonKey) {
        List<Stay> stays = getFromSharedPreferences(context, fileKey, jsonKey);

        if (stays != null) {
            for (Stay s : stays) {
                if ((s.getYear() + s.getSeason() + s.getStayCode()).equals(stay.getYear() + stay.getSeason() + stay.getStayCode()))
                    return true;
            }
        }
        return false;
    }

    private static void setToSharedPreferences(Stay stay, Context context, int fileKey, int jsonKey) {
        List<Stay> stays = getFromSharedPreferences(context, fileKey, jsonKey);

        Log.d(TAG, "setToSharedPreferences: " + stays);
        if (stays != null) {
            // At 20 or more entries the list is cut to 19 before adding, so a store written only
            // through this method holds at most 20.
            if (stays.size() >= 20)
                stays = removeLastTwenty(stays);
            // The duplicate check reads the saved list again, so an existing match leaves the list
            // unchanged apart from trimming and sorting.
            if (!hasFromSharedPreferences(stay, context, fileKey, jsonKey))
                stays.add(stay);
        } else {
            stays = new ArrayList<>();
            stays.add(stay);
        }

        Gson gson = new Gson();
        String json = gson.toJson(stays);

        SharedPreferences shPreference = context.getSharedPreferences(context.getString(fileKey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPreference.edit();
        editor.putString(context.getString(jsonKey), json);
        editor.apply();

        // The reread only feeds the debug logs; apply has already updated the in-memory
        // preferences.
        stays = getFromSharedPreferences(context, fileKey, jsonKey);
        Log.d(TAG, "setToSharedPreferences: " + stays.size());

        Log.d(TAG, "setToSharedPreferences: " + stays);
    }

    /**
     * Sorts by natural order, then removes from the end while the size is 20 or more. With 20
     * entries it drops index 19 and stops at 19. With 25 it drops indices 24 down to 19, keeping
     * the first 19.
     */
    private static List<Stay> removeLastTwenty(List<Stay> stays) {
        if (stays != null)
            Collections.sort(stays);

        for (int i = stays.size(); i >= 20; i--)
            stays.remove(i - 1);

        return stays;
    }

    private static void setToSharedPreferences(List<Stay> stays, Context context, int fileKey, int jsonKey) {
        SharedPreferences shPreference = context.getSharedPreferences(context.getString(fileKey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPreference.edit();

        // A null list removes the key, so the matching getter returns null afterwards; otherwise
        // the whole stored list is replaced.
        if (stays != null) {
            Gson gson = new Gson();
            String json = gson.toJson(stays);

            editor.putString(context.getString(jsonKey), json);
        } else {
            editor.remove(context.getString(jsonKey));
        }

        editor.apply();
    }

    private static void unsetToSharedPreferences(Stay stay, Context context, int fileKey, int jsonKey) {
        List<Stay> stays = getFromSharedPreferences(context, fileKey, jsonKey);
        if (stays == null)
            return;
        Stay stayToRemove = null;
        // With no break, the last matching entry is the one removed, and only one entry goes even
        // if several match.
        for (Stay s : stays) {
            if ((s.getYear() + s.getSeason() + s.getStayCode()).equals(stay.getYear() + stay.getSeason() + stay.getStayCode()))
                stayToRemove = s;
        }
        if (stayToRemove != null)
            stays.remove(stayToRemove);

        // The list is rewritten even when nothing matched.
        Gson gson = new Gson();
        String json = gson.toJson(stays);

        SharedPreferences shPreference = context.getSharedPreferences(context.getString(fileKey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPreference.edit();
        editor.putString(context.getString(jsonKey), json);
        editor.apply();
    }

    private static void unsetToSharedPreferences(Context context, int fileKey) {
        SharedPreferences shPreference = context.getSharedPreferences(context.getString(fileKey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPreference.edit();
        editor.clear();
        editor.apply();
    }

    private static List<Stay> getFromSharedPreferences(Context context, int fileKey, int jsonKey) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(fileKey), Context.MODE_PRIVATE);
        // With an empty default, Gson returns null, so every getter returns null, not an empty
        // list, for a store that was never saved.
        String json = sharedPref.getString(context.getString(jsonKey), "");
        // The anonymous TypeToken subclass keeps the List<Stay> element type, so Gson builds Stay
        // objects instead of generic maps.
        Type type = new TypeToken<List<Stay>>() {
        }.getType();
        Gson gson = new Gson();
        List<Stay> stays = gson.fromJson(json, type);

        return stays;
    }

    /**
     * Ascending by start date, using the date's own compareTo.
     */
    public static Comparator<Stay> getStartDateComparator() {
        return new Comparator<Stay>() {
            public int compare(Stay stay, Stay stay1) {
                return stay.getStartDate().compareTo(stay1.getStartDate());
            }
        };
    }

    /**
     * Ascending by name with String.compareTo, which is case-sensitive: uppercase letters sort
     * before lowercase.
     */
    public static Comparator<Stay> getNameComparator() {
        return new Comparator<Stay>() {
            public int compare(Stay stay, Stay stay1) {
                return stay.getName().compareTo(stay1.getName());
            }
        };
    }
}
