package fr.lanroren.maccas.network.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Host setting: when the JVM system property "maccas.host" holds a URL (for example
 * http://127.0.0.1:8089), each request goes to its scheme, host and port, keeping its own path and
 * query. Unset, requests go to the hosts written in the code.
 */
public class HostInterceptor implements Interceptor {

    public static final String HOST_PROPERTY = "maccas.host";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every request, so the setting can change while the app runs.
        String host = System.getProperty(HOST_PROPERTY);
        // A blank or unparseable value, for which HttpUrl.parse gives null, leaves the request
        // unchanged.
        HttpUrl hostUrl = (host == null || host.trim().isEmpty()) ? null : HttpUrl.parse(host.trim());
        if (hostUrl == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(hostUrl.scheme())
                .host(hostUrl.host())
                .port(hostUrl.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
