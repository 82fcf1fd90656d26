/*
 * Builds the Retrofit client for the "activ" portal. It sets generous timeouts, follows redirects,
 * blocks requests when offline, logs full bodies, and uses a 10 MiB disk cache. No converter
 * factory is added, so the interfaces used with it can only return types Retrofit handles
 * natively, such as ResponseBody or Void. Every call builds a new OkHttpClient and Retrofit
 * instance.
 */
package fr.lanroren.maccas.network.retrofit;

import android.content.Context;

import fr.lanroren.maccas.network.interceptor.ConnectivityInterceptor;
import fr.lanroren.maccas.network.interceptor.HostInterceptor;
import fr.lanroren.maccas.ui.MaCcasApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class Activ {

    private static final String TAG = "Activ";

    public static Retrofit getClient() {
        // OkHttp
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order added: HostInterceptor, then
        // ConnectivityInterceptor, then the logger below.
        httpClientBuilder.addInterceptor(new HostInterceptor());

        // Set connection and read timeout to 60 seconds (default to 10 seconds)
        httpClientBuilder
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        // follow redirections
        httpClientBuilder
                .followRedirects(true)
                .followSslRedirects(true);
        

        // no network connectivity Interceptor
        httpClientBuilder.addInterceptor(new ConnectivityInterceptor());


        // The flag is a constant true, so the logging interceptor is always installed.
        boolean DEBUG = true;

        // Retrofit log Interceptor
        if(DEBUG) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BODY logs the headers and full bodies of every request and response.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }

        // disk cache
        Context context = MaCcasApplication.getInstance();
        // MaCcasApplication.getInstance() must already be set, or getCacheDir() fails.
        File cacheLocation = context.getCacheDir();
        // The cache size works out as 10 * 1024 * 1024 = 10,485,760 bytes. OkHttp only stores
        // responses that are cacheable under their HTTP caching headers.
        Cache cache = new Cache(cacheLocation, 10 * 1024 * 1024);
        httpClientBuilder.cache(cache);

        OkHttpClient client = httpClientBuilder.build();

        // Retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://www.portal.example/activ/index.php/")
                .client(client);
        // Without a converter factory, Retrofit can only return ResponseBody, Void and similar
        // built-in types, as PdfActiv's methods do.
        Retrofit retrofit = builder
                .build();
        return retrofit;
    }
}
