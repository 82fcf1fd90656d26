/*
 * Retrofit call that GETs an arbitrary address given per call and returns the body as a String.
 */
package fr.lanroren.maccas.network.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface EstablishmentResalys {

    @GET
    Call<String> getId(@Url String url);

}
