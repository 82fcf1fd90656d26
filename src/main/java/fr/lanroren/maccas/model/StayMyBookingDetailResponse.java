/*
 * Wrapper for the JSON key "Detail", letting Gson unwrap a response into a StayMyBookingDetail;
 * getDetail returns null when that key is absent.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StayMyBookingDetailResponse implements Serializable {

    @SerializedName("Detail")
    private StayMyBookingDetail detail;

    public StayMyBookingDetail getDetail() {
        return detail;
    }

    public void setDetail(StayMyBookingDetail stayMyBookingDetail) {
        this.detail = stayMyBookingDetail;
    }
}
