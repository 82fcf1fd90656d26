/*
 * Declares one Retrofit call that sends a body-less POST to a fixed absolute bookstore address and
 * ignores the response body.
 */
package fr.lanroren.maccas.network.api;

import retrofit2.Call;
import retrofit2.http.POST;

public interface BookStoreApi {

    @POST("https://bookstore.example/beneficiaires/50")
    Call<Void> showLaLibrairie();

}
