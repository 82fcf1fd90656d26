/*
 * Read-only Gson view of one booking participant, filled from French keys and read back only
 * through getters. It is Serializable, so it can be passed in an Intent extra.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One participant of a booking.
 */
public class StayMyBookingDetailParticipant implements Serializable {

    @SerializedName("Nom")
    private String name;
    /**
     * Parsed into a Date by the Gson instance that reads the booking; it is null when the key is
     * missing.
     */
    @SerializedName("DateNaissance")
    private Date birthDate;
    @SerializedName("Sexe")
    private String sex;
    @SerializedName("Qualite")
    private String quality;

    public String getName() {
        return name;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getSex() {
        return sex;
    }

    public String getQuality() {
        return quality;
    }

    @Override
    public String toString() {
        return "StayMyBookingDetailParticipant{" +
                "name='" + name + '\'' +
                ", birthDate=" + birthDate +
                ", sex='" + sex + '\'' +
                ", quality='" + quality + '\'' +
                '}';
    }
}
