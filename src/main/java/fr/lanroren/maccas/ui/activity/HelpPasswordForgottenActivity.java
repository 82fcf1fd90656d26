/*
 * Loads the forgotten-password web page in a WebView inside a screen with a toolbar and back
 * arrow. Before loading, the WebView cache and all stored cookies are cleared, so the page opens
 * with no session saved by an earlier visit. A WebViewClient shows the progress bar and blocks
 * touches from page start to page finish. If the main page fails to load, it swaps the page for a
 * blank one and shows a timeout dialog. The back key moves through the WebView history before
 * leaving the screen.
 */
package fr.lanroren.maccas.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;

public class HelpPasswordForgottenActivity extends AppCompatActivity {

    private static final String TAG = "HelpPasswordForgottenAc";
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Loaded once, at the end of initViews; later pages come from links inside it.
     */
    private static String PASSWORD_FORGOTTEN_URL = "https://www.provider.example/activ/index.php/motdepasseoublie";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_password_forgotten);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull would throw if there were no action bar, but setSupportActionBar just
        // above installs one from the toolbar.
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.btn_back);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(upArrow);
        initViews();

    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and only leaves the screen when there is no earlier
        // page, or from the blank page that replaced a failed one.
        if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();
        } else {
            super.onBackPressed();
            webView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    private void initViews() {
        webView = findViewById(R.id.webView);
        // Passing true also drops cached files on disk, not only the in-memory cache.
        webView.clearCache(true);
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies and flush need API 21 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }
        // JavaScript runs for the page, and the wide viewport with overview mode fits a
        // desktop-width layout to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: url " + url);
                // Each start locks the window until the matching onPageFinished unlocks it, so a
                // load that never finishes leaves the screen untouchable.
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Replacing the page with about:blank keeps the browser's own error page from
                // showing under the dialog; a failed image, script or other part of the page
                // leaves the page as it is.
                if (request.isForMainFrame()) {
                    // Loading about:blank starts a new page, so the progress bar shows and hides
                    // again for it.
                    view.loadUrl("about:blank");
                    ErrorTimeoutFragment errorTimeoutFragment = new ErrorTimeoutFragment();
                    errorTimeoutFragment.show(getFragmentManager(), null);
                }
            }
        });
        webView.loadUrl(PASSWORD_FORGOTTEN_URL);
        progressBar = findViewById(R.id.progressBar);
    }

    private void showProgressBar() {
        // With FLAG_NOT_TOUCHABLE the window takes no touch events, so taps made while a page
        // loads do nothing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }

}
