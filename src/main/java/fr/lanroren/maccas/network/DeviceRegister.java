/*
 * Builds Retrofit clients for the back-office web service and runs its maintenance query.
 * getClient makes an OkHttpClient whose interceptors rewrite the host, check connectivity and add
 * Basic authentication, in that order, and binds it to WS_BO_API with a Gson converter.
 * getMaintenance creates a DeviceRegisterApi from that client, queues the call and routes the
 * outcome to a RestDelegate.
 */
package fr.lanroren.maccas.network;

import android.util.Log;

import fr.lanroren.maccas.model.ApplicationMaintenance;
import fr.lanroren.maccas.network.api.DeviceRegisterApi;
import fr.lanroren.maccas.network.interceptor.AuthorizationBasicInterceptor;
import fr.lanroren.maccas.network.interceptor.ConnectivityInterceptor;
import fr.lanroren.maccas.network.interceptor.HostInterceptor;
import fr.lanroren.maccas.network.interfaces.RestDelegate;
import fr.lanroren.maccas.ui.MaCcasApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the back-office API (device registration, update and maintenance checks).
 */
public class DeviceRegister {

    private static final String TAG = "DeviceRegister";

    /**
     * Every call builds a new OkHttpClient and Retrofit; nothing is cached between calls.
     */
    public static Retrofit getClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Added first, so the host override is applied before the connectivity and authorization
        // interceptors see the request.
        httpClientBuilder.addInterceptor(new HostInterceptor());

        httpClientBuilder
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        // no network connectivity Interceptor
        httpClientBuilder.addInterceptor(new ConnectivityInterceptor());

        // API auth Interceptor
        String credentials = Credentials.basic(MaCcasApplication.WS_BO_API_AUTHORIZATION_BASIC_LOGIN,
                MaCcasApplication.WS_BO_API_AUTHORIZATION_BASIC_PASSWORD);
        // Credentials.basic gives the full header value, "Basic " followed by the Base64 of
        // login:password, which the interceptor sets as Authorization.
        httpClientBuilder.addInterceptor(new AuthorizationBasicInterceptor(credentials));

        return new Retrofit.Builder()
                .baseUrl(MaCcasApplication.WS_BO_API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder.build())
                .build();
    }

    /**
     * Asks the back office which parts of the app are under maintenance. On the main thread,
     * onSuccess gets the ApplicationMaintenance, or onError a message when the call fails.
     */
    public static void getMaintenance(RestDelegate restDelegate) {
        Call<ApplicationMaintenance> call = getClient().create(DeviceRegisterApi.class).isApplicationServerInMaintenance();
        call.enqueue(new Callback<ApplicationMaintenance>() {
            @Override
            public void onResponse(Call<ApplicationMaintenance> call, Response<ApplicationMaintenance> response) {
                if (response.isSuccessful()) {
                    restDelegate.onSuccess(response.body());
                } else {
                    Log.d(TAG, "getMaintenance: not successful ===> " + response.code());
                    // Any non-2xx status, such as 503, is reported as the text "HTTP 503"; the
                    // error body is not read.
                    restDelegate.onError("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApplicationMaintenance> call, Throwable t) {
                // Transport errors arrive here, including IOExceptions thrown by an interceptor,
                // such as ConnectivityException, whose message is then passed on.
                Log.d(TAG, "getMaintenance: onFailure ===> " + t.getMessage());
                restDelegate.onError(t.getMessage());
            }
        });
    }
}
