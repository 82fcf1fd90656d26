package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.lanroren.maccas.R;

import java.util.Locale;

/**
 * The signed-in user as returned by the login. password, token, deviceId and librariesToken are
 * not in the "User" JSON: they are set after login and kept by the Gson round trip through
 * preferences.
 */
public class User {

    @SerializedName("NIA")
    private String NIA;
    @SerializedName("Nom")
    private String lastName;
    @SerializedName("Prenom")
    private String firstName;
    @SerializedName("Email")
    private String email;
    private String password;
    private String token;
    private String deviceId;
    private String librariesToken;

    /**
     * Writes every field, including those set after login, as one JSON string; apply updates the
     * in-memory value at once and writes to disk later.
     */
    public static void setToSharedPreferences(User user, Context context) {
        String json = new Gson().toJson(user);
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.user_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.user_json_key), json);
        editor.apply();
    }

    /**
     * Returns null when nothing was stored, because Gson maps the empty default string to null.
     */
    public static User getFromSharedPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.user_file_key), Context.MODE_PRIVATE);
        String json = sharedPref.getString(context.getString(R.string.user_json_key), "");
        // A stored string that is not valid JSON makes Gson throw instead of returning null.
        return new Gson().fromJson(json, User.class);
    }

    public String getNIA() {
        return NIA;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLibrariesToken() {
        return librariesToken;
    }

    public void setLibrariesToken(String librariesToken) {
        this.librariesToken = librariesToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * First letter of the first name then of the last name, upper case: "Jean Dupont" gives "JD".
     */
    public String getInitials() {
        // With neither name set, the result is the empty string; with only "jean" it is "J".
        String initials = "";
        if (!TextUtils.isEmpty(firstName)) {
            initials += firstName.trim().substring(0, 1);
        }
        if (!TextUtils.isEmpty(lastName)) {
            initials += lastName.trim().substring(0, 1);
        }
        // A fixed locale keeps the result independent of the device language, for example the
        // Turkish dotted i.
        return initials.toUpperCase(Locale.FRENCH);
    }

    /**
     * First name with only its first letter in upper case, then the last name in upper case:
     * "jEAN" "Dupont" gives "Jean DUPONT".
     */
    public String FirstNameLowerCaseLastNameUpperCase() {
        // A null name counts as empty.
        String first = firstName != null ? firstName.trim().toLowerCase(Locale.FRENCH) : "";
        if (!first.isEmpty()) {
            first = first.substring(0, 1).toUpperCase(Locale.FRENCH) + first.substring(1);
        }
        String last = lastName != null ? lastName.trim().toUpperCase(Locale.FRENCH) : "";
        // trim drops the space when one side is empty: only "Dupont" gives "DUPONT".
        return (first + " " + last).trim();
    }

    @Override
    public String toString() {
        // Same rule: both names null give the empty string.
        return ((firstName != null ? firstName.trim() : "") + " " + (lastName != null ? lastName.trim() : "")).trim();
    }
}
