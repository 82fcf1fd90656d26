/*
 * Models a structure's contact card (name, postal address, email, phone, fax, web site) mapped by
 * Gson from French JSON keys, and saves and loads one instance in app-private SharedPreferences as
 * a single JSON string. The address parts and phone number have getters that turn null or empty
 * values into "", which getAddress relies on to build one printable line; name, email, fax and web
 * site are returned as stored and may be null.
 */
package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.lanroren.maccas.R;

public class MaCmcas {

    @SerializedName("Nom_Structure")
    private String name;
    @SerializedName("Num_Voie")
    private String trackNumber;
    @SerializedName("Type_Voie")
    private String streetType;
    @SerializedName("Nom_Voie")
    private String trackName;
    @SerializedName("CodePostale")
    private String zipCode;
    @SerializedName("Ville")
    private String city;
    @SerializedName("Mail")
    private String email;
    @SerializedName("Tel")
    private String phoneNumber;
    @SerializedName("Fax")
    private String faxNumber;
    @SerializedName("WebSite")
    private String webSite;

    /**
     * Stores the card as one JSON value under one key, so each call overwrites the previously
     * saved card.
     */
    public static void setToSharedPreferences(MaCmcas maCmcas, Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(maCmcas);
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.macmcas_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.macmcas_json_key), json);
        editor.apply();
    }

    public static MaCmcas getFromSharedPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.macmcas_file_key), Context.MODE_PRIVATE);
        // When nothing has been saved, Gson receives the empty default rather than a card, so
        // callers must handle the missing case.
        String jsonMaCmcas = sharedPref.getString(context.getString(R.string.macmcas_json_key), "");
        Gson gson = new Gson();

        return gson.fromJson(jsonMaCmcas, MaCmcas.class);
    }

    public String getZipCode() {
        // TextUtils.isEmpty covers both null and "", so address text built from these getters
        // never shows the word "null".
        return !TextUtils.isEmpty(zipCode) ? zipCode : "";
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrackName() {
        return !TextUtils.isEmpty(trackName) ? trackName : "";
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getStreetType() {
        return !TextUtils.isEmpty(streetType) ? streetType : "";
    }

    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }

    public String getTrackNumber() {
        return !TextUtils.isEmpty(trackNumber) ? trackNumber : "";
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public String getCity() {
        return !TextUtils.isEmpty(city) ? city : "";
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhoneNumber() {
        return !TextUtils.isEmpty(phoneNumber) ? phoneNumber : "";
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    /**
     * Joins five parts with single spaces; "12", "rue", "Main", "75001", "Paris" gives "12 rue
     * Main 75001 Paris", while a missing street type yields "12  Main 75001 Paris" with two
     * spaces, since empty parts keep their separators.
     */
    public String getAddress() {
        return  getTrackNumber() + " " +
                getStreetType() + " " +
                getTrackName() + " " +
                getZipCode() + " " +
                getCity();
    }

}
