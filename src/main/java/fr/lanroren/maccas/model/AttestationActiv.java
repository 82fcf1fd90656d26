/*
 * Keeps one attestation record (download URL, last update text and local file path) and saves it
 * to, and loads it from, app-private SharedPreferences as a single Gson JSON string under one key.
 */
package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.lanroren.maccas.R;

public class AttestationActiv {

    /**
     * Only url carries a name override; lastUpdate and filePath are written and read by Gson under
     * their field names, so renaming those fields stops previously saved JSON from filling them.
     */
    @SerializedName("Url")
    private String url;
    private String lastUpdate;
    private String filePath;

    public static void setToSharedPreferences(AttestationActiv attestationActiv, Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(attestationActiv);
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.attestation_activ_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.attestation_activ_json_key), json);
        // apply() writes to disk asynchronously, but the new value is visible in memory at once,
        // so a read right after this call sees it.
        editor.apply();
    }

    public static AttestationActiv getFromSharedPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.attestation_activ_file_key), Context.MODE_PRIVATE);
        // With nothing saved, Gson parses the empty default instead of a stored object, so callers
        // must handle the absence of a record.
        String jsonAttestationActiv = sharedPref.getString(context.getString(R.string.attestation_activ_json_key), "");
        Gson gson = new Gson();

        return gson.fromJson(jsonAttestationActiv, AttestationActiv.class);
    }

    @Override
    public String toString() {
        return "AttestationActiv{" +
                "url='" + url + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
