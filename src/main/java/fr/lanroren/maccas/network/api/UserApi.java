/*
 * Retrofit endpoints for the user account: login, logout, listing devices and contracts, and
 * changing the email. authenticate is the only method without "Token" and "DeviceId" headers,
 * since it is the call that produces the session.
 */
package fr.lanroren.maccas.network.api;

import fr.lanroren.maccas.model.Insurance;
import fr.lanroren.maccas.model.UserBody;
import fr.lanroren.maccas.model.UserResponse;
import fr.lanroren.maccas.model.UserUpdateEmailBody;
import fr.lanroren.maccas.ui.MaCcasApplication;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UserApi {

    @Headers({"Content-Type: application/json"})
    @POST(MaCcasApplication.WS_AUTHENTICATION)
    Call<UserResponse> authenticate(@Body UserBody body);

    /**
     * The request goes out as a POST, but the override header asks the server to treat it as a
     * DELETE.
     */
    @Headers({"Content-Type: application/json", "X-HTTP-Method-Override: DELETE"})
    @POST(MaCcasApplication.WS_DISCONNECT)
    Call<Void> disconnect(@Header("Token") String token, @Header("DeviceId") String deviceId);

    /**
     * Call<Void> throws away any response body, so callers learn only the status code.
     */
    @Headers({"Content-Type: application/json"})
    @GET(MaCcasApplication.WS_GET_DEVICES)
    Call<Void> getAllDevices(@Header("Token") String token, @Header("DeviceId") String deviceId);

    /**
     * Sent as a POST carrying a JSON body. The override header asks the server to treat it as a
     * PUT.
     */
    @Headers({"Content-Type: application/json", "X-HTTP-Method-Override: PUT"})
    @POST(MaCcasApplication.WS_UPDATE_EMAIL)
    Call<Void> updateEmail(@Header("Token") String token, @Header("DeviceId") String deviceId, @Body UserUpdateEmailBody userUpdateEmailBody);

    @Headers({"Content-Type: application/json"})
    @GET(MaCcasApplication.WS_GET_CONTRACTS)
    Call<List<Insurance>> getAllContracts(@Header("Token") String token, @Header("DeviceId") String deviceId);

}
