/*
 * Gson-mapped contact details of a stay's center, read from PascalCase keys such as "Tel" and
 * "Mail" and exposed through getters only. It is Serializable, so it can be written with Java
 * serialization, for example into an Intent extra.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Address of a stay's center. Latitude and longitude are kept as the strings the server sends.
 */
public class StayAddress implements Serializable {

    /**
     * Any key missing from the JSON leaves its field null. Callers must parse latitude and
     * longitude themselves before using them as numbers.
     */
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("Tel")
    private String phoneNumber;
    @SerializedName("Mail")
    private String email;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "StayAddress{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
