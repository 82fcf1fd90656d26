/*
 * Callback that receives a booking together with its fetched detail once an asynchronous load
 * finishes.
 */
package fr.lanroren.maccas.network.interfaces;

import fr.lanroren.maccas.model.StayMyBooking;
import fr.lanroren.maccas.model.StayMyBookingDetail;

public interface AsyncResponse {
    void processFinish(StayMyBooking stayMyBooking, StayMyBookingDetail stayMyBookingDetail);
}
