package fr.lanroren.maccas.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the given credentials (for example okhttp3.Credentials.basic(login, password)) as the
 * Authorization header of every request.
 */
public class AuthorizationBasicInterceptor implements Interceptor {

    private final String credentials;

    public AuthorizationBasicInterceptor(String credentials) {
        this.credentials = credentials;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization header already on the request, so this value always
        // wins over one set on the call.
        Request request = chain.request().newBuilder()
                .header("Authorization", credentials)
                .build();
        return chain.proceed(request);
    }
}
