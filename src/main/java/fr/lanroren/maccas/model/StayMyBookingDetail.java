/*
 * Detail of one booking as Gson reads it: the participant list under "Participants" and the
 * payment list under "Versements". Each list stays null when its key is absent. The setters store
 * the given list reference as is.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StayMyBookingDetail implements Serializable {

    @SerializedName("Participants")
    private List<StayMyBookingDetailParticipant> participants;

    @SerializedName("Versements")
    private List<StayMyBookingDetailPayment> payments;

    public List<StayMyBookingDetailParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<StayMyBookingDetailParticipant> participants) {
        this.participants = participants;
    }

    public List<StayMyBookingDetailPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<StayMyBookingDetailPayment> payments) {
        this.payments = payments;
    }

    @Override
    public String toString() {
        // Prints both lists through their elements' own toString.
        return "StayMyBookingDetail{" +
                "participants=" + participants +
                ", payments=" + payments +
                '}';
    }
}
