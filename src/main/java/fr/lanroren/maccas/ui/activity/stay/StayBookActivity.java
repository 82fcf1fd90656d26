package fr.lanroren.maccas.ui.activity.stay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.network.ConnectivityException;
import fr.lanroren.maccas.network.Resalys;
import fr.lanroren.maccas.network.interfaces.EstablishmentResalys;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.callback.GetBookingUrlCallback;
import fr.lanroren.maccas.ui.fragment.ErrorConnectivityFragment;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnknownFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnsuccessfulFragment;
import fr.lanroren.maccas.util.FireBaseUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Hosts the booking web page. The page URL is fetched through GetBookingUrlCallback, which is
 * started from onCreate, so the WebView stays empty until that callback loads something into it.
 */
public class StayBookActivity extends AppCompatActivity {

    private static final String TAG = "StayBookActivity";

    private ProgressBar progressBar;
    public WebView webView;
    private Boolean hasShownProgressBar = false;

    /*-----------------------------------------------*/
    /*------------------ANDROID-LIFECYCLE------------*/
    /*-----------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stay_book);

        //Init the toolbar and associate the toolbar to the activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Init the title of the toolbar
        TextView toolbarTitle = findViewById(R.id.app_bar_title_activity);
        toolbarTitle.setText(getString(R.string.title_activity_book));

        //Init views
        initViews();

        //Init data
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_TUNNEL_RESALYS);
    }

    /*-----------------------------------------------*/
    /*---------------ANDROID-INITIALIZATION----------*/
    /*-----------------------------------------------*/

    private void initViews() {
        //Init ProgressBar
        progressBar = findViewById(R.id.progressBar);

        //Init WebView
        webView = findViewById(R.id.stay_book_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
    }

    private void initData() {
        //Get book url
        new GetBookingUrlCallback(this).execute();
    }

    /**
     * The client is attached here rather than in initViews, so page callbacks only run once this
     * method has been called. Until then, hideProgressBar is never triggered by a finished load.
     */
    public void setWebView() {
        // Handle the url base on resource to follow onBackPressed call
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: " + url);

                //Hide progress bar
                hideProgressBar();
            }

            /**
             * Goes back when the page loads the fake url.
             *
             * @param view
             * @param url
             */
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource: clicked");
                Log.d(TAG, "onLoadResource: " + url);
                // This exact URL is the signal to leave the booking flow. Any resource load
                // matching it is handled like a back press: it steps back in WebView history, or
                // closes the activity when there is no history left.
                if(url.equals(MaCcasApplication.GDS_BASE_RETURN_URL)) {
                    StayBookActivity.this.onBackPressed();
                }
            }

            /**
             * Lets the WebView load every url itself
             * @param view
             * @param url
             * @return
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView, including links to
                // other hosts, so the back handling above keeps working across pages.
                return false;
            }

            /**
             * Called when a resource fails to load
             * @param view
             * @param request
             * @param error
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed page (main frame) is swapped for a blank one; a failed image or
                // script leaves the page. That blank page is added to history, so the next back
                // press returns to the page that failed.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank"); // Load a blank page
                }
            }
        });
    }


    /**
     * Method to get the Resalys establishment id of the given trigram and campaign code
     *
     * @param trigram
     * @param campaignCode
     * @return
     */
    private String getEstablishmentIdResalys(String trigram, String campaignCode) {
        Log.d(TAG, "getEstablishmentIdResalys: trigram " + trigram);
        Log.d(TAG, "getEstablishmentIdResalys: campaignCode " + campaignCode);
        // call.execute() runs the request on the calling thread. This method must not be called
        // from the main thread.
        Call<String> call = Resalys.getClient()
                .create(EstablishmentResalys.class)
                .getId(String.format("https://reservation.example/rsl/ccascalendar?sub_page=getEtabId&webuser=web_fr&trigramme=%s&campaign_code=%s", trigram, campaignCode));

        // This stays null when the response is unsuccessful, the body is null, or an I/O error
        // occurs. The user sees an error dialog in every case except a plain unsuccessful
        // response.
        String result = null;

        try {
            Response<String> response = call.execute();
            if(response.isSuccessful()) {
                Log.d(TAG, "getEstablishmentIdResalys: " + response.body());
                if (response.body() != null) {
                    result = response.body().toString();
                }else {
                    ErrorUnsuccessfulFragment errorUnsuccessfulFragment = new ErrorUnsuccessfulFragment();
                    errorUnsuccessfulFragment.show(getFragmentManager(), null);
                }
                Log.d(TAG, "getEstablishmentIdResalys: " + result);
            }
        } catch (ConnectivityException e) {
            ErrorConnectivityFragment errorConnectivityFragment = new ErrorConnectivityFragment();
            errorConnectivityFragment.show(getFragmentManager(), null);
        } catch (SocketTimeoutException e) {
            ErrorTimeoutFragment errorTimeoutFragment = new ErrorTimeoutFragment();
            errorTimeoutFragment.show(getFragmentManager(), null);
        } catch (IOException e) {
            ErrorUnknownFragment errorUnknownFragment = new ErrorUnknownFragment();
            errorUnknownFragment.show(getFragmentManager(), null);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first. The activity only finishes when there is nothing
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            // The WebView is destroyed here after finishing and is also destroyed again in
            // onDestroy.
            webView.destroy();
        }
    }

    /**
     * Every menu item, including the toolbar home arrow, acts as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Method to show progress bar and disable the modification of all the area on the activity
     * (stay_book_web_view).
     * FLAG_NOT_TOUCHABLE stops the window from receiving touch events.
     */
    public void showProgressBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The bar is made visible on the first call only. Later calls still block touches again,
        // but leave the bar hidden if hideProgressBar has already run.
        if (hasShownProgressBar.equals(Boolean.FALSE)) {
            progressBar.setVisibility(View.VISIBLE);
            hasShownProgressBar = Boolean.TRUE;
        }
    }

    /**
     * Method to hide progress bar and enable the modification of all the area on the activity
     * (stay_book_web_view)
     * Clearing FLAG_NOT_TOUCHABLE lets the window receive touch events again.
     */
    public void hideProgressBar() {
        // This is called on every onPageFinished, so touches come back and the bar hides after
        // each page load, not just the first one.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }
}
