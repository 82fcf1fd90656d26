package fr.lanroren.maccas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fr.lanroren.maccas.network.interceptor.HostInterceptor;
import fr.lanroren.maccas.ui.activity.LoginActivity;
import stubs.server.StubServer;

/** Test helpers: the stub server, the main looper and the screens the app opens. */
public final class Screens {

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private Screens() {
    }

    /** Starts the stub server on a free port and points the app's clients at it. */
    public static StubServer startServer() throws Exception {
        // Port 0 lets the system pick any free port, so test runs cannot collide on a fixed one.
        StubServer server = StubServer.start(0);
        // This must be set before the app makes any call. Every test sets it again for its own
        // port.
        System.setProperty(HostInterceptor.HOST_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper, letting background calls come back, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            // idleFor moves the paused main looper's clock forward 100 ms, running delayed posts
            // that become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The short real sleep lets background threads finish the work that the looper is
                // waiting for.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored instead of being swallowed, so the caller can
                // still see it.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs the garbage collector until the reference is cleared (1 s at most); true once it is. */
    public static boolean collected(WeakReference<?> reference) throws InterruptedException {
        // 20 tries × 50 ms is 1 s at most. System.gc() is only a request, so several tries are
        // needed.
        for (int i = 0; i < 20 && reference.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        return reference.get() == null;
    }

    /** The next activity the app asked to start, waiting for it; null when none comes. */
    public static Intent nextIntent() {
        // A one-element array is used because the lambda can only capture effectively final
        // locals.
        Intent[] next = new Intent[1];
        // Each call removes one intent from the application's queue of started activities.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity of the intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The cast is unchecked: the caller's T must match the intent's component, or the
            // assignment fails at the call site.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the next activity the app asked for, or returns null. */
    public static Activity openNext() {
        Intent intent = nextIntent();
        return intent == null ? null : open(intent);
    }

    /** Tells the web view's client that loading the address failed, as it does when the device is offline. */
    public static void failedLoad(WebView webView, String url, boolean mainFrame) {
        // WebResourceRequest is an interface. Only getUrl and isForMainFrame are given real
        // answers; every other call returns false.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getUrl" -> Uri.parse(url);
                    case "isForMainFrame" -> mainFrame;
                    default -> false;
                });
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            // A host lookup error is what a device without a network reports.
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        });
        if (mainFrame) {
            // the history then holds the failed page and what the client loaded over it
            shadowOf(webView).pushEntryToHistory(url);
            // After onReceivedError, the last loaded URL is whatever the client loaded in answer
            // to the error.
            shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        }
    }

    /** Fills the login form with the NIA and password and presses its button. */
    public static LoginActivity logIn(String nia, String password) {
        // A new login screen is built on each call; nothing is reused from an earlier login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.number_nia)).setText(nia);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** The navigation button (menu or back arrow) of the activity's toolbar; null when it shows none. */
    public static View navigationButton(Activity activity) {
        // The activity must have R.id.toolbar, or the loop below throws a NullPointerException.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts shown by the visible text views of the activity, one per line. */
    public static String texts(Activity activity) {
        StringBuilder builder = new StringBuilder();
        collect(activity.getWindow().getDecorView(), builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line, so the output has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}
