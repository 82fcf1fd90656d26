/*
 * Logs the stored user into the portal with a blocking GET and pulls the jeton cookie out of the
 * Set-Cookie headers. getToken returns that cookie string. getHeaders also puts it into the
 * WebView CookieManager and wraps it as a Cookie request header. Both relax StrictMode on the
 * calling thread first, so they can run on the main thread, which then waits for the request.
 */
package fr.lanroren.maccas.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.CookieManager;

import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.interceptor.HostInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CcasActiv {
    private static final String TAG = "CcasActiv";
    public static String getToken(Activity activity) {
        // Allowing everything on this thread keeps the network call below from throwing
        // NetworkOnMainThreadException on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        User user = User.getFromSharedPreferences(activity.getApplicationContext());
        // The password is URL-encoded so characters such as & or + in it don't break the query
        // string.
        String url = "https://www.portal.example/activ/index.php/ajaxidentification/identification/?nia=" + user.getNIA() + "&pass=" + Uri.encode(user.getPassword());

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        String jeton = null;
        String headers = null;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostInterceptor()).build();

        try (Response response = client.newCall(request).execute()) {
            // The Set-Cookie list becomes one string shaped like "[jeton=abc; path=/; domain=…]",
            // and the parsing below depends on that shape. On IOException it stays null and null
            // is returned.
            headers = response.headers("Set-Cookie").toString();
        } catch (IOException exception) {
            Log.e(TAG, "getHeaders: ", exception);
        }

        if (headers != null && headers.contains("[jeton=") && headers.contains("path=/; domain=portal.example]")) {
            // The leading "[" matches only when jeton is the first cookie in the list, and the +1
            // skips that bracket. For "[jeton=abc; path=/; domain=…]" index is 1 and endIndex is
            // the first ";", giving "jeton=abc" with the name included.
            int index = headers.lastIndexOf("[jeton=") + 1;
            int endIndex = headers.indexOf("; path=/; domain=portal.example]");

            jeton = headers.substring(index, endIndex);
        }
        return jeton;
    }

    public static Map<String, String> getHeaders(Activity activity) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        User user = User.getFromSharedPreferences(activity.getApplicationContext());
        String url = "https://www.portal.example/activ/index.php/ajaxidentification/identification/?nia=" + user.getNIA() + "&pass=" + Uri.encode(user.getPassword());

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        String jeton = null;
        String headers = null;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostInterceptor()).build();

        try (Response response = client.newCall(request).execute()) {
            headers = response.headers("Set-Cookie").toString();
            Log.d(TAG, "getHeaders: cookie received");
        } catch (IOException exception) {
            Log.e(TAG, "getHeaders: ", exception);
        }

        if (headers != null && headers.contains("[jeton=") && headers.contains("path=/; domain=portal.example]")) {
            int index = headers.lastIndexOf("[jeton=") + 1;
            int endIndex = headers.indexOf("; path=/; domain=portal.example]");

            jeton = headers.substring(index, endIndex);
            //update cookie
            final CookieManager cookieManager = CookieManager.getInstance();
            // The name=value pair is stored for the portal's parent domain so WebView pages there
            // send the same session. flush writes it to storage and is called only above API 22.
            cookieManager.setCookie(".portal.example", jeton);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                cookieManager.flush();
            }
        }
        // Empty when no token was found; otherwise it holds one Cookie entry such as "jeton=abc".
        Map<String, String> map = new HashMap<>();
        if (jeton != null) {
            map.put("Cookie", jeton);
        }

        return map;
    }
}
