/*
 * OkHttp interceptor that refuses to send requests when MaCcasApplication reported no network.
 */
package fr.lanroren.maccas.network.interceptor;

import fr.lanroren.maccas.network.ConnectivityException;
import fr.lanroren.maccas.ui.MaCcasApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {
    // network connectivity
    private boolean networkConnectivity = MaCcasApplication.hasNetwork();

    /**
     * networkConnectivity is read once, when the interceptor is created. Every later request
     * through this instance sees that snapshot rather than the current state.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        // check network connectivity
        if (!networkConnectivity) {
            // Thrown before chain.proceed, so nothing is sent and the exception reaches the caller
            // in place of a response.
            throw new ConnectivityException();
        }

        return chain.proceed(chain.request());
    }
}
