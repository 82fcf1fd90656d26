/*
 * Request body filled through its setters and written by Gson under French and PascalCase keys
 * such as DateDebut and DateFin. It has no getters, so once filled it is only serialized, and
 * toString serves for logging.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Body of the request for the days a stay can be booked between two dates.
 */
public class StayAvailableDatesBody {

    @SerializedName("StayCode")
    private String stayCode;
    /**
     * A primitive int, so it is always sent, as 0 when setParticipants was never called; an unset
     * code or date stays null instead.
     */
    @SerializedName("Participants")
    private int participants;
    @SerializedName("DateDebut")
    private Date startDate;
    @SerializedName("DateFin")
    private Date endDate;

    public void setStayCode(String stayCode) {
        this.stayCode = stayCode;
    }

    public void setParticipants(int participants) {
        this.participants = participants;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return "StayAvailableDatesBody{" +
                "stayCode='" + stayCode + '\'' +
                ", participants=" + participants +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }
}
