/*
 * Loads a ticketing web page in a WebView and hands its file downloads to the system
 * DownloadManager. The page loaded is the "myAccount" URL from the launch extras if one was given,
 * else the default ticketing address, and onResume logs a different analytics screen for each
 * case. A progress overlay that also blocks touches is shown when a page starts loading and
 * removed when it finishes. For each download the file name is taken from the Content-Disposition
 * header, or a timestamped PDF name is used.
 */
package fr.lanroren.maccas.ui.activity;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.util.CcasActiv;
import fr.lanroren.maccas.util.FireBaseUtils;

import java.util.Calendar;

public class TicketingActivity extends AppCompatActivity {

    private final static String TAG = "TicketingActivity";
    private static String TICKETING_URL = "https://tickets.example/";
    /**
     * Static, so one value is shared by every instance and outlives this activity; that is why it
     * is reset to null on back exit and in onDestroy.
     */
    private static String myAccount;
    private WebView webView = null;
    // Progress bar
    private View progressBackground;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // update title
        TextView textView = findViewById(R.id.app_bar_title_activity);
        textView.setText(getString(R.string.title_activity_ticketing));
        // When extras exist but lack the key, getString returns null and the default ticketing
        // page is used.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myAccount = extras.getString("myAccount");
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myAccount != null) {
            FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_MA_BILLETTERIE);
        } else {
            FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_BILLEETTERIE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and only leaves the activity once no earlier
        // page remains.
        if (webView.canGoBack() == true) {
            webView.goBack();
        } else {
            super.onBackPressed();
            myAccount = null;
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every toolbar item, including the home arrow, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myAccount = null;
        webView.destroy();
    }

    private void initViews() {
        progressBackground = findViewById(R.id.progress_background);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // enable javascript
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: url " + url);
                // Touches stay blocked from here until onPageFinished calls hideProgressBar.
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
                // A load error is only logged; clearing the overlay is left to onPageFinished.
                Log.d(TAG, "webview onReceivedError: " + error);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.d(TAG, "onDownloadStart: url = " + url);
                Log.d(TAG, "onDownloadStart: userAgent = " + userAgent);
                Log.d(TAG, "onDownloadStart: contentDisposition = " + contentDisposition);
                Log.d(TAG, "onDownloadStart: contentLength = " + contentLength);

                String fileName = null;
                if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("filename=")) {
                    // Takes the first quoted span in the header; an unquoted filename runs from
                    // "filename=" to the next ';' or the end of the header.
                    int indexStart = contentDisposition.indexOf("\"") + 1;
                    int indexEnd = contentDisposition.indexOf("\"", indexStart);
                    // indexStart is 0 when no quote exists, since indexOf returned -1. Example:
                    // `attachment; filename=ticket.pdf; size=1` has no quote, so the name runs
                    // from after "filename=" to the next ';', giving "ticket.pdf".
                    if (indexStart == 0 || indexEnd < 0) {
                        indexStart = contentDisposition.indexOf("filename=") + "filename=".length();
                        indexEnd = contentDisposition.indexOf(';', indexStart) < 0 ? contentDisposition.length() : contentDisposition.indexOf(';', indexStart);
                    }
                    fileName = getFileNameWithoutPath(contentDisposition.substring(indexStart, indexEnd));
                }
                if (TextUtils.isEmpty(fileName)) {
                    // Used when there is no usable header name or the name reduced to null or
                    // empty, for example "ETicket_" plus the current milliseconds plus ".pdf".
                    fileName = "ETicket_" + Calendar.getInstance().getTimeInMillis() + ".pdf";
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                // The page's cookies and user agent are copied onto the request so the download
                // runs in the same web session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Téléchargement du fichier ...");
                request.setTitle(fileName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                Log.d(TAG, "onDownloadStart: FileName " + fileName);
                // The file goes to the shared public Downloads folder under the chosen name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Téléchargement du fichier ...", Toast.LENGTH_LONG).show();
            }
        });
        webView.loadUrl(myAccount == null ? TICKETING_URL : myAccount, CcasActiv.getHeaders(this));
    }

    /**
     * Keeps only the text after the last '/' or '\', trimmed, so "dir\\a.pdf" gives "a.pdf". "."
     * and ".." give null, and so does empty input through the isEmpty check in the caller, which
     * then uses the fallback name.
     */
    private static String getFileNameWithoutPath(String name) {
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String baseName = name.substring(index + 1).trim();
        if (baseName.equals(".") || baseName.equals("..")) {
            return null;
        }
        return baseName;
    }

    private void showProgressBar() {
        // disable window interaction
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBackground.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // enable window interaction
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
        progressBackground.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }
}
