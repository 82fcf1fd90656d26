package fr.lanroren.maccas.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;

/**
 * Activité de demande de NIA oublié
 * <p>
 * Shows a web help page for a forgotten NIA, with page history navigation on back.
 */
public class HelpNiaForgottenActivity extends AppCompatActivity {

    private final static String TAG = "HelpNiaForgottenActivit";
    private static String NO_NIA_URL = "https://assistance.example/nia/";
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_nia_forgotten);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.btn_back));

        this.initViews();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and only leaves the screen once no earlier page
        // remains, or from the blank page that replaced a failed one.
        if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();
        } else {
            super.onBackPressed();
            // onDestroy also destroys the WebView, so this can run twice for one screen.
            webView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Initialisation des vues
     */
    private void initViews() {
        webView = findViewById(R.id.webView);
        // The loaded page needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: url " + url);
                // Touches are blocked while each page loads and restored when it finishes.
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
                // Replaces the failed page with a blank one before showing the timeout dialog; a
                // failed image, script or other part of the page leaves the page as it is.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    ErrorTimeoutFragment dialogFragment = new ErrorTimeoutFragment();
                    dialogFragment.show(getFragmentManager(), null);
                }
            }
        });

        // progressBar is assigned after loadUrl; this works only because page callbacks arrive
        // later on the main thread.
        webView.loadUrl(NO_NIA_URL);
        progressBar = findViewById(R.id.progressBar);
    }

    private void showProgressBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }
}
