/*
 * OkHttp interceptor that adds the stored libraries token to each request as a "jeton" cookie. It
 * loads the user from shared preferences once, at construction. A missing user or token only logs
 * a message, and the request still goes out without the cookie.
 */
package fr.lanroren.maccas.network.interceptor;

import android.content.Context;
import android.util.Log;

import fr.lanroren.maccas.model.User;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SetCookiesInterceptor implements Interceptor {

    private static final String TAG = "SetCookiesInterceptor";

    private final User user;

    public SetCookiesInterceptor(Context context) {
        // The user is captured here only. A login or logout after the interceptor is built is not
        // visible to it, so a fresh client is needed to pick up the new token.
        user = User.getFromSharedPreferences(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder();
        if (user != null) {
            if (user.getLibrariesToken() != null) {
                // addHeader appends rather than replaces, so any Cookie header already on the
                // request is kept next to this one. With token "abc", the added header is "Cookie:
                // jeton=abc".
                requestBuilder.addHeader("Cookie", "jeton=" + user.getLibrariesToken());
            } else {
                Log.i(TAG, "LibrariesToken is null");
            }
        } else {
            Log.i(TAG, "user is null ");
        }

        // Proceeds in every branch, so a missing token never blocks the request.
        return chain.proceed(requestBuilder.build());
    }
}
