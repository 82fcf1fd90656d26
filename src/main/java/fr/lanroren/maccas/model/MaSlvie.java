/*
 * Holds one structure name read by Gson from the Nom_Structure key, and keeps one such object as a
 * JSON string in the app's private shared preferences. setToSharedPreferences writes it and
 * getFromSharedPreferences reads it back, both using the same file and key string resources.
 */
package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.lanroren.maccas.R;

@SuppressWarnings("unused")
public class MaSlvie {

    /**
     * Nom de la structure
     */
    @SerializedName("Nom_Structure")
    private String name;

    /**
     * Enregistrer un objet dans {@link SharedPreferences}.
     *
     * @param maSlvie Objet à enregistrer
     * @param context Contexte de l'application
     */
    public static void setToSharedPreferences(MaSlvie maSlvie, Context context) {

        // Ecrire dans les SharedPreferences
        String json = new Gson().toJson(maSlvie);

        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.maslvie_file_key), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.maslvie_json_key), json);
        // apply saves without blocking the caller and reports no failure back to it.
        editor.apply();
    }

    /**
     * With nothing stored, the lookup falls back to the empty string, which Gson turns into null,
     * so callers must handle a null result.
     */
    public static MaSlvie getFromSharedPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.maslvie_file_key), Context.MODE_PRIVATE);
        String json = sharedPref.getString(context.getString(R.string.maslvie_json_key), "");
        return new Gson().fromJson(json, MaSlvie.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
