/*
 * Retrofit endpoints for stay data: regions, the user's bookings and their details, single stays,
 * short-notice stays, searches, and available dates. Every method sends the session as "Token" and
 * "DeviceId" headers. Callers must therefore hold a logged-in session before calling. Most paths
 * come from MaCcasApplication constants, but three methods build the address differently, as noted
 * below.
 */
package fr.lanroren.maccas.network.api;

import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StayAvailableDatesBody;
import fr.lanroren.maccas.model.StayBody;
import fr.lanroren.maccas.model.StayMyBooking;
import fr.lanroren.maccas.model.StayMyBookingDetailResponse;
import fr.lanroren.maccas.model.StayRegion;
import fr.lanroren.maccas.model.StayResponse;
import fr.lanroren.maccas.ui.MaCcasApplication;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface StayApi {

    @Headers({"Content-Type: application/json"})
    @GET(MaCcasApplication.WS_GET_CITIES)
    Call<List<StayRegion>> getCities(@Header("Token") String token, @Header("DeviceId") String deviceId);

    @GET(MaCcasApplication.WS_STAYS_BOOKED)
    @Headers("Content-Type: application/json")
    Call<List<StayMyBooking>> getStaysBooked(@Header("Token") String token, @Header("DeviceId") String deviceId);

    @Headers({"Content-Type: application/json"})
    @GET
    Call<StayMyBookingDetailResponse> getStayBookedWithUrl(@Header("Token") String token, @Header("DeviceId") String deviceId, @Url String url);

    /**
     * The relative path "?service=StayService" keeps the base URL's path and adds methodeUri as a
     * second query parameter. Because encoded = true, the caller must pass methodeUri already
     * encoded. Characters such as "/" are then sent as written rather than escaped.
     */
    @Headers({"Content-Type: application/json"})
    @GET("?service=StayService")
    Call<StayMyBookingDetailResponse> getStayBooked(@Header("Token") String token, @Header("DeviceId") String deviceId, @Query(value = "methodeUri", encoded = true) String methodeUri);

    /**
     * The absolute URL overrides the base URL. Both service and methodeUri are supplied by the
     * caller; Api.getStay passes "StayService" and "GetSejour/<number>".
     */
    @Headers({"Content-Type: application/json"})
    @GET("https://mobile-services.example/routing/router.svc/rest/")
    Call<Stay> getStay(@Header("Token") String token, @Header("DeviceId") String deviceId, @Query("service") String service, @Query("methodeUri") String methodeUri);

    @Headers({"Content-Type: application/json"})
    @GET(MaCcasApplication.WS_STAYS_LESS_THAN_30_DAYS)
    Call<StayResponse> getStaysLessThan30Days(@Header("Token") String token, @Header("DeviceId") String deviceId);

    @Headers({"Content-Type: application/json"})
    @POST(MaCcasApplication.WS_SEARCH_STAYS)
    Call<StayResponse> searchStays(@Header("Token") String token, @Header("DeviceId") String deviceId, @Body StayBody stayBody);

    /**
     * The dates are parsed with whatever Date adapter the Gson converter has. The client from
     * Api.getClient registers DotNetDateConverter for this.
     */
    @Headers({"Content-Type: application/json"})
    @POST(MaCcasApplication.WS_STAY_AVAILABLE_DATES)
    Call<List<Date>> stayAvailableDates(@Header("Token") String token, @Header("DeviceId") String deviceId, @Body StayAvailableDatesBody stayAvailableDatesBody);

}
