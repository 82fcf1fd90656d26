/*
 * OkHttp interceptor that passes each request on unchanged and logs the response status code and
 * the class of the Activity it was built with. It changes neither request nor response. The
 * constructor's activity must not be null, because intercept dereferences it on every call.
 */
package fr.lanroren.maccas.network.interceptor;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class BadRequestInterceptor implements Interceptor {

    private static final String TAG = "BadRequestInterceptor";
    private Activity activity;

    public BadRequestInterceptor(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        // newBuilder().build() yields a request identical to the original; no header or body is
        // altered.
        okhttp3.Request newRequest = request.newBuilder()
                .build();

        Response response = chain.proceed(newRequest);
        Log.d(TAG, "intercept: " + response.code());
        // This logging runs after chain.proceed, so it only happens once a response came back. A
        // request that throws never reaches it.
        Log.d(TAG, "intercept: " + activity.getClass());
        return response;
    }
}
