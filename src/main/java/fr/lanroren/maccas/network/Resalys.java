/*
 * Builds the Retrofit client for the booking site. It uses the host-override and connectivity
 * interceptors and 60-second timeouts, sends no Authorization header, and has a converter that
 * returns bodies only as String.
 */
package fr.lanroren.maccas.network;

import fr.lanroren.maccas.network.interceptor.ConnectivityInterceptor;
import fr.lanroren.maccas.network.interceptor.HostInterceptor;
import fr.lanroren.maccas.ui.MaCcasApplication;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Client of the booking site, whose answers are plain text (Call&lt;String&gt;, the body as is).
 */
public class Resalys {

    public static Retrofit getClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new HostInterceptor());

        httpClientBuilder
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        // no network connectivity Interceptor
        httpClientBuilder.addInterceptor(new ConnectivityInterceptor());

        // The slash is appended because Retrofit requires a base URL that ends in "/".
        return new Retrofit.Builder()
                .baseUrl(MaCcasApplication.CCAS_RESALYS_BASE_URL + "/")
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        // Returning null for any type other than String makes Retrofit look for
                        // another factory; with none registered, only Call<String> service methods
                        // can be created. ResponseBody::string reads the whole body into memory.
                        return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
                    }
                })
                .client(httpClientBuilder.build())
                .build();
    }
}
