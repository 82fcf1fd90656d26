/*
 * Retrofit downloads that stream the response body, either from a full address or from the
 * "compte/attestationpdf" path with an "nia" query. With @Streaming the body is not buffered in
 * memory. The caller must read and close the ResponseBody.
 */
package fr.lanroren.maccas.network.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface PdfActiv {

    @Streaming
    @GET
    Call<ResponseBody> downloadWithUrl(@Url String url);

    @Streaming
    @GET("compte/attestationpdf")
    Call<ResponseBody> downloadWithNia(@Query("nia") String nia);

}
