/*
 * Keeps a history of searched cities in private shared preferences as one JSON array.
 * setToSharedPreferences appends a city unless one with the same name is already stored, and
 * getFromSharedPreferences returns the list with the most recently added first. Only name has a
 * @SerializedName key; centerId and centerName go to JSON under their field names.
 */
package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fr.lanroren.maccas.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class StayCity implements Serializable {
    private static final String TAG = "StayCity";
    @SerializedName("Name")
    private String name;

    private String centerId;

    private String centerName;

    /**
     * Reads, restores the order, appends and writes. Stored [A, B] comes back as [B, A], is
     * reversed to [A, B], and C is added to give [A, B, C]; the next read then returns [C, B, A].
     * A city whose name is already stored is not appended and keeps its place.
     */
    public static void setToSharedPreferences(StayCity stayCity, Context context) {
        List<StayCity> savedStayCityList = getFromSharedPreferences(context);

        List<StayCity> stayCityList;
        if (savedStayCityList != null) {
            boolean objetFound = false;
            stayCityList = savedStayCityList;
            // Back to stored order (oldest first) before appending
            Collections.reverse(stayCityList);
            for (StayCity savedStayCity : stayCityList) {
                // Two cities count as the same when their names are equal, case included; centerId
                // and centerName play no part.
                if (savedStayCity.getName().equals(stayCity.getName())) {
                    objetFound = true;
                    break;
                }
            }
            // Objet not found in the saved object list
            if (!objetFound) {
                stayCityList.add(stayCity);
            }
        } else {
            // Reached when nothing was stored yet, since the read then yields null.
            stayCityList = new ArrayList<>();
            stayCityList.add(stayCity);
        }

        String json = new Gson().toJson(stayCityList);
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.stay_cities_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.stay_cities_json_key), json);
        editor.apply();
    }

    public static List<StayCity> getFromSharedPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.stay_cities_file_key), Context.MODE_PRIVATE);
        String json = sharedPref.getString(context.getString(R.string.stay_cities_json_key), "");
        Type listOfObjectsType = new TypeToken<List<StayCity>>() {
        }.getType();
        // Gson reads the empty default as null, so an empty store returns null rather than an
        // empty list.
        List<StayCity> stayCityList = new Gson().fromJson(json, listOfObjectsType);

        // dernierrement recherché en premier
        if (stayCityList != null && stayCityList.size() > 0) {
            Collections.reverse(stayCityList);
        }
        return stayCityList;
    }

    /**
     * Returns centerName alone, which may be null.
     */
    @Override
    public String toString() {
        return getCenterName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCenterId() {
        return centerId;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

}
