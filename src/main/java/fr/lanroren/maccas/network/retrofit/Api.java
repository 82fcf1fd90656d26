/*
 * Builds the Retrofit client for the mobile services router and runs the one call that fetches a
 * stay. getClient chains these application interceptors in order: host, connectivity check, Basic
 * authorization, status logging, and the "jeton" cookie. A BASIC-level network logger, a 10 MiB
 * disk cache, and Gson with a .NET date adapter complete the setup. getStay builds a fresh client
 * for each call, runs StayApi.getStay asynchronously, and reports through RestDelegate.
 */
package fr.lanroren.maccas.network.retrofit;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.network.DotNetDateConverter;
import fr.lanroren.maccas.network.api.StayApi;
import fr.lanroren.maccas.network.interceptor.AuthorizationBasicInterceptor;
import fr.lanroren.maccas.network.interceptor.BadRequestInterceptor;
import fr.lanroren.maccas.network.interceptor.ConnectivityInterceptor;
import fr.lanroren.maccas.network.interceptor.HostInterceptor;
import fr.lanroren.maccas.network.interceptor.SetCookiesInterceptor;
import fr.lanroren.maccas.network.interfaces.RestDelegate;
import fr.lanroren.maccas.ui.MaCcasApplication;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    
    private static final String TAG = "Api";

    /**
     * activity must be non-null. BadRequestInterceptor dereferences it on every response, and
     * SetCookiesInterceptor reads shared preferences from it while the client is being built.
     */
    public static Retrofit getClient(Activity activity) {
        // OkHttp
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // The request passes through the application interceptors in the order they are added
        // below.
        httpClientBuilder.addInterceptor(new HostInterceptor());

        // Set connection and read timeout to 60 seconds (default to 10 seconds)
        httpClientBuilder
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        // don't follow redirections
        httpClientBuilder
                .followRedirects(false)
                .followSslRedirects(false);
        
        // no network connectivity Interceptor
        httpClientBuilder.addInterceptor(new ConnectivityInterceptor());

        // API auth Interceptor
        String credentialsToken = Credentials.basic("<username>", "<password>");
        // Credentials.basic Base64-encodes "user:password" into a "Basic ..." value, which the
        // interceptor attaches to each request.
        httpClientBuilder.addInterceptor(new AuthorizationBasicInterceptor(credentialsToken));

        // add bad request interceptor
        httpClientBuilder.addInterceptor(new BadRequestInterceptor(activity));
        
        // add set cookie interceptor
        httpClientBuilder.addInterceptor(new SetCookiesInterceptor(activity));
        
        

        boolean DEBUG = false;
        // Retrofit log Interceptor
        Log.d(TAG, "getClient: " + DEBUG);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // As a network interceptor, this logger sees the request as actually sent, after every
        // application interceptor has run. BASIC logs the method, URL, status, timing and body
        // size, but no headers or bodies.
        httpClientBuilder.networkInterceptors().add(httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC));

        // disk cache
        Context context = MaCcasApplication.getInstance();
        File cacheLocation = context.getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes, in the app's cache directory root.
        Cache cache = new Cache(cacheLocation, 10 * 1024 * 1024);
        httpClientBuilder.cache(cache);
        Log.d(TAG, "getClient: " + cacheLocation);

        OkHttpClient client = httpClientBuilder.build();

        // Retrofit
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DotNetDateConverter()).create();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://mobile-services.example/routing/router.svc/rest/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client);
        Retrofit retrofit = builder
                .build();
        return retrofit;
    }

    /**
     * Builds a new client on each call. It requests methodeUri "GetSejour/" + stayNumber, so
     * stayNumber "123" sends "GetSejour/123". Exactly one of restDelegate's methods is called, on
     * the thread Retrofit uses for callbacks, which on Android is the main thread.
     */
    public static void getStay(Activity activity, String token, String deviceId, String stayNumber, RestDelegate restDelegate) {
        StayApi stayApi = getClient(activity).create(StayApi.class);
        Call<Stay> call = stayApi.getStay(token, deviceId, "StayService", "GetSejour/" + stayNumber);
        call.enqueue(new Callback<Stay>() {
            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful covers status codes 200 to 299 only.
                if(response.isSuccessful()) {
                    Log.d(TAG, "onResponse: response.isSuccessful ");
                    // The body may be null, for example on a 204 reply, so onSuccess can receive
                    // null.
                    restDelegate.onSuccess(response.body());
                } else {
                    Log.d(TAG, "onResponse: not successful ===> " + response.code());
                    // Any non-2xx status is reported with a fixed localized message; the server's
                    // error body is not read.
                    restDelegate.onError(activity.getString(R.string.error_while_getting_stay));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.d(TAG, "onFailure: ===> " + t.getMessage());
                // Covers transport errors, the offline exception from ConnectivityInterceptor, and
                // JSON parse errors. getMessage() can be null, so onError may receive null.
                restDelegate.onError(t.getMessage());
            }
        });
    }

}
