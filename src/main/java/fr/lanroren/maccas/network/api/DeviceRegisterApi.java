/*
 * Retrofit endpoints for device registration, update and maintenance checks, and user reviews.
 * Three methods use paths from MaCcasApplication constants, resolved against whatever base URL the
 * building Retrofit instance has. addReview carries an absolute URL, so it ignores that base.
 */
package fr.lanroren.maccas.network.api;

import fr.lanroren.maccas.model.ApplicationMaintenance;
import fr.lanroren.maccas.model.DeviceRegisterBody;
import fr.lanroren.maccas.model.HasToUpdate;
import fr.lanroren.maccas.ui.MaCcasApplication;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DeviceRegisterApi {

    @Headers({"Content-Type: application/json"})
    @POST(MaCcasApplication.WS_DEVICE_REGISTER)
    Call<Void> register(@Body DeviceRegisterBody deviceRegisterBody);

    @GET(MaCcasApplication.WS_HAS_TO_UPDATE)
    Call<HasToUpdate> hasToUpdate();

    @GET(MaCcasApplication.WS_SERVER_IN_MAINTENANCE)
    Call<ApplicationMaintenance> isApplicationServerInMaintenance();

    /**
     * The review travels as query parameters on a GET. Retrofit URL-encodes each value, and a null
     * argument leaves that parameter out.
     */
    @GET("https://backoffice.example/api/rubrique/avis/add")
    Call<Void> addReview(@Query("note") String note, @Query("email") String email, @Query("message") String message,
                         @Query("os") String os, @Query("version") String version);
}
