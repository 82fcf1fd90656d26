/*
 * Hosts a JavaScript-enabled WebView that shows either the news journal or the bookstore, chosen
 * by a WebViewType extra. onCreate reads the type and derives the toolbar title, then initViews
 * sets up the WebView, whose client shows a touch-blocking progress overlay while each page loads.
 * The journal URL is loaded directly, while the bookstore URL comes from the Location header of a
 * Retrofit call made through BookStoreApi. Back navigation walks the WebView history but stops at
 * either of the two bookstore root URLs.
 */
package fr.lanroren.maccas.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.network.api.BookStoreApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.util.FireBaseUtils;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimpleWebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value must be a WebViewType; without it nothing is loaded and no
     * toolbar is set up.
     */
    public static final String WEB_VIEW_TYPE = "WEB_VIEW_TYPE";
    /**
     * Root bookstore pages for the two environments; back presses are ignored while either one is
     * shown.
     */
    public static final String WEB_VIEW_URL_DEV ="https://dev.bookstore.example/";
    public static final String WEB_VIEW_URL_PROD ="https://shop.bookstore.example/";

    public static final String TAG = "SimpeWebViewActivity";


    /**
     * Null when the extra is missing; onResume, loadWebView and getTitleForWebView all treat null
     * as nothing to show.
     */
    private WebViewType webViewType = null;
    private String title = null;

    private WebView webView;
    private ProgressBar progressBar;
    private View progressBackground;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simpe_web_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey(WEB_VIEW_TYPE)){
                // The enum arrives as a Serializable extra, hence the cast.
                webViewType = (WebViewType) extras.get(WEB_VIEW_TYPE);
                if(webViewType != null) {
                    title = getTitleForWebView(webViewType);
                }
            }
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webViewType != null) {
            switch (webViewType) {
                case JOURNAL:
                    FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_ACTUALITES);
                    break;
                case BOOKSTORE:
                    FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_LIBRAIRIE);
                    break;
            }
        }
    }

    private void initViews() {
        // The toolbar is only made the action bar when a title was derived.
        if (!TextUtils.isEmpty(title)) {
            // window title
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            TextView toolBarTitle = findViewById(R.id.app_bar_title_activity);
            toolBarTitle.setText(title);
        }
        progressBackground = findViewById(R.id.progress_background);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.web_view);
        setWebView();
    }

    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are switched on for every page loaded here.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Page start and finish drive the overlay, so touches are blocked for the whole load of
        // each page, including pages reached through links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only defers to the default handling.
                super.onReceivedError(view, request, error);
            }
        });
        // Called last so the client above is attached before the first load and sees its start and
        // finish.
        loadWebView(webViewType);
    }

    private void loadWebView(WebViewType webViewType) {
        if (webViewType == null) {
            return;
        }

        switch (webViewType) {
            case JOURNAL:
                loadUrlJournal();
                break;
            case BOOKSTORE:
                loadUrlBookStore();
                break;
        }
    }

    private void showProgressBar() {
        // The window ignores all touches until hideProgressBar clears this flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBackground.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
        progressBackground.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // With history, the screen stays put on a bookstore root page and otherwise steps back one
        // page; without history it closes. The root check compares the exact URL, so a root URL
        // carrying a query string still goes back.
        if (webView.canGoBack()) {
            if((Objects.equals(webView.getUrl(), WEB_VIEW_URL_DEV))
                    ||  (Objects.equals(webView.getUrl(), WEB_VIEW_URL_PROD))) {
                Log.i("bookstore", "No back pressed ");
            }
            else {
                webView.goBack();
            }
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

    /**
     * Returns null for a null type; each enum value maps to its own string resource.
     */
    private String getTitleForWebView(WebViewType webViewType) {
        if (webViewType == null) {
            return null;
        }

        String title = null;

        switch (webViewType) {
            case JOURNAL:
                title = getString(R.string.main_infos);
                break;
            case BOOKSTORE:
                title = getString(R.string.main_bookstore);
                break;
        }

        return title;
    }

    public enum WebViewType {
        BOOKSTORE,
        JOURNAL
    }

    private void loadUrlBookStore() {
        // Only the status and headers of the response are used; the page itself is loaded from its
        // Location header.
        Api.getClient(this).create(BookStoreApi.class).showLaLibrairie().enqueue(
                new Callback<Void>() {
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response){
                        Log.i("bookstore", "onResponse: " +response.code());
                        // Accepts any 2xx code or a listed redirect code; a 404, for instance, is
                        // only logged and leaves the WebView empty.
                        if(response.isSuccessful() || getCodeRedirection(response.code())){
                            webView.loadUrl(response.headers().get("Location"));
                        }
                    }
                    public void onFailure(@NonNull Call<Void> call,
                                          @NonNull Throwable throwable) {
                        Log.i("bookstore", "onFailure: ", throwable.fillInStackTrace());
                        // Any network failure, not only a timeout, shows the timeout message.
                        Toast.makeText(getApplicationContext(), getString(R.string.error_timeout), Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    private Boolean getCodeRedirection(int code)
    {
        // True for 300 to 308 and for 310, so 302 passes while 309 does not; 2xx codes are handled
        // by isSuccessful in the caller.
        return code == 300
                || code == 301
                || code == 302
                || code == 303
                || code == 304
                || code == 305
                || code == 306
                || code == 307
                || code == 308
                || code == 310;
    }

    private void loadUrlJournal() {
        // Loaded straight away, with no request made first.
        webView.loadUrl("https://journal.organisation.example/");
    }

}
