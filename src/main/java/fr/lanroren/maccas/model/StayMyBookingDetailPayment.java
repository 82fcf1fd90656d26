/*
 * Read-only Gson view of one payment line: when it happened, which kind of operation it was, and
 * its amount. It exposes getters and is Serializable for Intent extras.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One payment of a booking. The amount is kept as the string received, like StayMyBooking's.
 */
public class StayMyBookingDetailPayment implements Serializable {

    @SerializedName("Date")
    private Date date;
    @SerializedName("Operation")
    private String operation;
    /**
     * Kept as text, so any sum or comparison needs an explicit parse by the caller.
     */
    @SerializedName("Montant")
    private String amount;

    public Date getDate() {
        return date;
    }

    public String getOperation() {
        return operation;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "StayMyBookingDetailPayment{" +
                "date=" + date +
                ", operation='" + operation + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }
}
