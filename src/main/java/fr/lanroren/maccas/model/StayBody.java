/*
 * Search criteria filled through setters and serialized by Gson. It has no getters, and any
 * criterion may be left unset.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Body of the stay search; fields left null are not sent.
 */
public class StayBody {

    @SerializedName("Destination")
    private String destination;
    @SerializedName("CentreId")
    private String centerId;
    @SerializedName("DateDebut")
    private Date startDate;
    @SerializedName("DateFin")
    private Date endDate;
    /**
     * Integer rather than int, so an unset count stays null and is left out of the body instead of
     * being sent as 0.
     */
    @SerializedName("Adultes")
    private Integer adults;
    @SerializedName("Enfants")
    private Integer children;

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setAdults(Integer adults) {
        this.adults = adults;
    }

    public void setChildren(Integer children) {
        this.children = children;
    }
}
