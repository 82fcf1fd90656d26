/*
 * Shows a screen of four collapsible sections: a web page menu, two blocks of fixed instructions,
 * and a card-number field with a photo of the card. onCreate binds the views, loads stored values
 * and wires listeners. From then on, editor actions and clicks go through onEditorAction and
 * onClick into saving, photo capture, photo viewing or section toggling. The card number lives in
 * a named SharedPreferences file, while the photo path lives in the activity's own preferences
 * store, written by getImageFile and read by setImageViewBitmap and showPicture. A photo goes
 * through a permission check, the permission callback, the camera intent and onActivityResult, in
 * that order, before the image view refreshes.
 */
package fr.lanroren.maccas.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.util.FireBaseUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Class du controller associé à la view activity_catering2
 */
public class CateringActivity2 extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    private static final String TAG = "CateringActivity";

    /**
     * Request codes for the camera permission dialog and the camera activity; they only need to
     * differ so that onRequestPermissionsResult and onActivityResult can tell their callbacks
     * apart.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;

    /**
     * Page the WebView opens when the activity starts; loadUrl reads this field, so changing it
     * changes the first page shown and the bottom of the web back history.
     */
    private String url ="https://restaurant-menus.example?isFromMaCcas=1";

    /**
     * Named preferences file holding the card number, opened in initValues; saveCardNumber writes
     * through it, so initValues must have run before any save.
     */
    private SharedPreferences sharedPreferences;
    private EditText cardNumberEditText;
    private Button cardNumberSave;
    private ImageView cardPhoto;
    private ViewGroup cardPhotoSave;
    private View menuSectionTitle, refillCardSectionTitle, getMyCardSectionTitle, myCardNumberSectionTitle;
    private View menuSectionContent, refillCardSectionContent, getMyCardSectionContent, myCardNumberSectionContent;
    private ImageView menuSectionTitleIndicator, refillCardSectionTitleIndicator, getMyCardSectionTitleIndicator, myCardNumberSectionTitleIndicator;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView getMyCardSectionContentText, refillCardSectionContentText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which would return null until the layout is
        // inflated.
        setContentView(R.layout.activity_catering2);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set title
        TextView appBarTitle = findViewById(R.id.app_bar_title_activity);
        appBarTitle.setText(getString(R.string.title_activity_catering));

        // Init Views and default values
        initViews();
        // Order matters: initValues fills the EditText and image view that initViews has just
        // looked up, and initListeners then registers on those same fields.
        initValues();

        // Listeners
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, not only on creation, so the screen event is
        // also sent again after the camera or image viewer hands control back.
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_RESTAURATION);
    }

    private void initViews() {
        
        cardNumberEditText = findViewById(R.id.catering_card_number);
        cardNumberSave = findViewById(R.id.catering_card_number_save);
        cardPhoto = findViewById(R.id.catering_card_photo);
        cardPhotoSave = findViewById(R.id.catering_card_photo_save);
        menuSectionTitle = findViewById(R.id.menu_section_title);
        refillCardSectionTitle = findViewById(R.id.refill_card_section_title);
        getMyCardSectionTitle = findViewById(R.id.get_my_card_section_title);
        myCardNumberSectionTitle = findViewById(R.id.my_card_number_section_title);
        menuSectionContent = findViewById(R.id.menu_section_content);
        refillCardSectionContent = findViewById(R.id.refill_card_section_content);
        getMyCardSectionContent = findViewById(R.id.get_my_card_section_content);
        myCardNumberSectionContent = findViewById(R.id.my_card_number_section_content);
        menuSectionTitleIndicator = findViewById(R.id.menu_section_title_indicator);
        refillCardSectionTitleIndicator = findViewById(R.id.refill_card_section_title_indicator);
        getMyCardSectionTitleIndicator = findViewById(R.id.get_my_card_section_title_indicator);
        myCardNumberSectionTitleIndicator = findViewById(R.id.my_card_number_section_title_indicator);
        progressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.menu_web_view);
        // setWebView already starts loading the page, so the web view begins fetching while the
        // remaining views are still being bound.
        setWebView();

        refillCardSectionContentText = findViewById(R.id.refill_card_section_content_text);
        getMyCardSectionContentText = findViewById(R.id.get_my_card_section_content_text);

        // The newlines inside the HTML literal collapse to plain spaces when rendered; only the p
        // and br tags produce line breaks.
        refillCardSectionContentText.setText(Html.fromHtml("\n" +
                "        <p><strong>Connectez-vous au site :</strong><br /> https://card-refill.example/default.aspx</p>\n" +
                "        <p>Vos identifiants sont communiqués au 1er passage<br />en caisse dans votre restaurant.</p>\n" +
                "        <p><strong>En cas de perte de vos identifiants :</strong> demandez leur<br />réinitialisation lors de votre prochain passage en<br />caisse.</p>\n" +
                "        <p><strong>En cas d'oubli de mot de passe :</strong> effectuez la<br />procédure de récupération si vous avez complété<br />votre adresse email au préalable, sinon demandez<br />leur réinitialisation lors de votre prochain passage en<br />caisse.<br />\f</p>\n" +
                "    "));

        getMyCardSectionContentText.setText(Html.fromHtml("\n" +
                "        <p>1. Complétez le formulaire de demande de carte : <br/>https://offers.example/wp-content/uploads/sites/2/2019/06/DENF-Formulaire-carte-Individuelle.doc</p>\n" +
                "<p>2. Puis rapprochez-vous de votre service Ressources<br />Humaines qui vous fournira votre carte et vous<br />communiquera le restaurant auquel vous êtes<br />rattaché.</p>\n" +
                "<p>3. Demandez vos identifiants de connexion au site de<br />rechargement au  1er passage en caisse.</p>\n" +
                "<p>4, N'oubliez pas de renseigner votre adresse email<br />dans l'onglet  \"preférences/inscriptions\" une fois<br />connecté sur le site.</p>\n" +
                "    "));

        // LinkMovementMethod makes any link spans in the rendered text respond to taps; without it
        // such spans would display but ignore clicks.
        refillCardSectionContentText.setMovementMethod(LinkMovementMethod.getInstance());
        getMyCardSectionContentText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void initValues() {
        Context context = getApplicationContext();
        sharedPreferences = context.getSharedPreferences(getString(R.string.catering_file_key), Context.MODE_PRIVATE);
        // A missing key returns the default 0, and any value at or below 0 is treated the same
        // way, leaving the field empty; a stored 42 is shown as "42".
        long cardNumberValue = sharedPreferences.getLong(getString(R.string.catering_card_number_key), 0);

        // Edit Text view
        if (cardNumberValue > 0) {
            cardNumberEditText.setText(String.valueOf(cardNumberValue));
        } else {
            cardNumberEditText.setText(null);
        }

        // Image view
        setImageViewBitmap();
    }

    private void initListeners() {

        // Appareil photo
        if (checkCameraHardware()) {
            // The photo button is wired only when the device reports a camera; otherwise thumbnail
            // and button are hidden, and INVISIBLE keeps their space in the layout.
            cardPhotoSave.setOnClickListener(this);
        } else {
            cardPhoto.setVisibility(View.INVISIBLE);
            cardPhotoSave.setVisibility(View.INVISIBLE);
        }

        // Numéro de carte
        cardNumberEditText.setOnEditorActionListener(this);
        // The save button is active only while the soft keyboard is open. Closing the keyboard
        // detaches its click listener and calls initValues, which reloads the stored number and so
        // discards unsaved typing: with 42 stored, typing 99 and dismissing the keyboard without
        // Done or Save puts 42 back.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    cardNumberEditText.setAlpha(0.8f);
                    cardNumberSave.setAlpha(1f);
                    cardNumberSave.setOnClickListener(CateringActivity2.this);
                } else {
                    cardNumberEditText.setAlpha(0.5f);
                    cardNumberEditText.clearFocus();
                    cardNumberSave.setAlpha(0.5f);
                    cardNumberSave.setOnClickListener(null);
                    initValues();
                }
            }
        });

        // Photo carte de la cantine
        cardPhoto.setOnClickListener(this);

        // Each title click is routed to onClick, which opens or collapses the matching section.
        menuSectionTitle.setOnClickListener(this);
        refillCardSectionTitle.setOnClickListener(this);
        getMyCardSectionTitle.setOnClickListener(this);
        myCardNumberSectionTitle.setOnClickListener(this);
    }

    @SuppressWarnings({"PMD.CommentRequired", "squid:S1186"})
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only the Done action saves and hides the keyboard; returning false for other actions
        // leaves them to the default handling.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            saveCardNumber();
            hideKeyboard();
            return true;
        }
        return false;
    }

    @SuppressWarnings({"PMD.CommentRequired", "squid:S1186"})
    @Override
    public void onClick(final View v) {
        switch(v.getId()) {
            case R.id.catering_card_number_save:
                saveCardNumber();
                hideKeyboard();
                break;
            case R.id.catering_card_photo_save:
                takeCardPicture();
                break;
            case R.id.catering_card_photo:
                showPicture();
                break;
            case R.id.menu_section_title:
                // Each title opens its own section only when that section is currently GONE and
                // passes false for the other three, so at most one section is open at a time.
                // Clicking the title of the open section collapses all four: with the menu open,
                // VISIBLE is not GONE, so menuSection is false and everything closes.
                showHideSections(menuSectionContent.getVisibility() == View.GONE,
                        false, false, false);
                break;
            case R.id.refill_card_section_title:
                showHideSections(false, refillCardSectionContent.getVisibility() == View.GONE,
                        false, false);
                break;
            case R.id.get_my_card_section_title:
                showHideSections(false, false, getMyCardSectionContent.getVisibility() == View.GONE,
                    false);
                break;
            case R.id.my_card_number_section_title:
                showHideSections(false, false, false,
                        myCardNumberSectionContent.getVisibility() == View.GONE);
                break;
            default:
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Respond to the action bar's Up/Home button
        onBackPressed();
        // No item id is checked, so any menu item acts as a back press; with the menu section open
        // this can step back through web history instead of leaving.
        return true;
    }

    private void showHideSections(final boolean menuSection, final boolean refillCardSection,
                                  final boolean getMyCardSection, final boolean myCardNumberSection) {
        // Every toggle dismisses the keyboard, which through the visibility listener also reverts
        // unsaved edits in the card field.
        hideKeyboard();

        menuSectionContent.setVisibility(menuSection ? View.VISIBLE : View.GONE);
        refillCardSectionContent.setVisibility(refillCardSection ? View.VISIBLE : View.GONE);
        getMyCardSectionContent.setVisibility(getMyCardSection ? View.VISIBLE : View.GONE);
        myCardNumberSectionContent.setVisibility(myCardNumberSection ? View.VISIBLE : View.GONE);

        // Indicator arrows mirror each section's new state: down arrow when open, right arrow when
        // closed.
        menuSectionTitleIndicator.setImageDrawable(ContextCompat.getDrawable(
                this, menuSection ? R.drawable.down_arrow : R.drawable.right_arrow));
        refillCardSectionTitleIndicator.setImageDrawable(ContextCompat.getDrawable(
                this, refillCardSection ? R.drawable.down_arrow : R.drawable.right_arrow));
        getMyCardSectionTitleIndicator.setImageDrawable(ContextCompat.getDrawable(
                this, getMyCardSection ? R.drawable.down_arrow : R.drawable.right_arrow));
        myCardNumberSectionTitleIndicator.setImageDrawable(ContextCompat.getDrawable(
                this, myCardNumberSection ? R.drawable.down_arrow : R.drawable.right_arrow));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are switched on for the loaded page; the annotation only
        // silences the lint warning about enabling JavaScript.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The client drives the progress overlay: each page start blocks touches and shows the
        // spinner, each finish undoes both.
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
                super.onReceivedError(view, request, error);

                // Affiche une page blanche lorsqu'une erreur survient lors du chargement de la page
                // (pas d'une image ou d'un script de la page).
                if (request.isForMainFrame()) {
                    // The blank page is what onBackPressed checks for, so a back press after a
                    // failed load leaves the activity instead of stepping back into the error.
                    webView.loadUrl("about:blank");
                }
            }
        });
        loadUrl();
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    private void showProgressBar() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while a page loads, so sections
        // cannot be toggled mid-load; hideProgressBar must clear the flag or the screen stays
        // unresponsive.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the web history only while the menu section is open and no blank page
        // replaced a failed one; in every other case it leaves the activity.
        if (menuSectionContent.getVisibility() == View.VISIBLE &&
                webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();

        } else {
            super.onBackPressed();
            // Destroy WebView
            webView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        // Covers exits that do not pass through onBackPressed; once destroyed, the WebView must
        // not be used again.
        super.onDestroy();
        // Destroy WebView
        webView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // grantResults can be empty when the permission request is interrupted, hence the
                // length check before reading index 0; on a grant, capture starts at once so the
                // user need not tap again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startImageCaptureIntent();
                } else {
                    Toast.makeText(CateringActivity2.this, getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes straight into the file given as EXTRA_OUTPUT, so only the result code
        // matters and the image is reloaded from the stored path, not from data; a cancelled
        // capture leaves the view unchanged.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            setImageViewBitmap();
        }
    }

    private void saveCardNumber() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long cardNumber;

        // The text must parse as a decimal long: Long.valueOf throws NumberFormatException
        // otherwise, including for digit strings above 9223372036854775807. Leading zeros are
        // lost, so "0042" is stored as 42 and shown as "42" on reload.
        if (!cardNumberEditText.getText().toString().isEmpty() &&
                cardNumberEditText.getText().toString().length() != 0) {
            cardNumber = Long.valueOf(cardNumberEditText.getText().toString());
            editor.putLong(getString(R.string.catering_card_number_key), cardNumber);
            Toast.makeText(getApplicationContext(),
                    getString(R.string.catering_card_number_saved),
                    Toast.LENGTH_SHORT).show();
        } else {
            // An empty field removes the key, which initValues then reads as 0 and shows as an
            // empty field.
            editor.remove(getString(R.string.catering_card_number_key));
        }

        // apply updates the in-memory values at once and writes to disk in the background, so the
        // initValues call from the keyboard listener already sees the new number.
        editor.apply();
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide against, so nothing happens;
        // clearing focus afterwards keeps the field from reopening the keyboard.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getCurrentFocus().clearFocus();
        }
    }

    private boolean checkCameraHardware() {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private void takeCardPicture() {
        // Without the camera permission a request is made and capture resumes in
        // onRequestPermissionsResult; with it, capture starts directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        } else {
            startImageCaptureIntent();
        }
    }

    private void startImageCaptureIntent() {
        File photoFile = null;
        try {
            // An IOException leaves photoFile null, which skips the capture with only a log entry.
            photoFile = getImageFile();
        } catch (IOException e) {
            Log.e(TAG, "startImageCaptureIntent: ", e);
        }
        if (photoFile != null) {
            final Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority must match a FileProvider declared in the app manifest; the content
            // URI lets the camera app write the file without direct file-system access.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "fr.lanroren.maccas.fileprovider",
                    photoFile);
            List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(captureImageIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each app able to handle the capture intent gets read and write access to the URI,
            // since a content URI from this app is otherwise closed to other apps.
            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                String packageName = resolvedIntentInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    photoURI);
            // When no camera app resolves, nothing starts and no message is shown.
            if (captureImageIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(captureImageIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private File getImageFile() throws IOException {
        // App-specific pictures directory on external storage, created when absent.
        final File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            Log.d(TAG, "getImageFile: is not a directory " + Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
        } else {
            Log.d(TAG, "getImageFile: is a directory " + Environment.DIRECTORY_PICTURES);
        }
        // Fixed file name: each new photo overwrites the previous one, so only one card photo ever
        // exists.
        final File image = new File(dir, "card.jpg");

        // The path is saved before the camera runs, so it is stored even when the capture is later
        // cancelled; setImageViewBitmap and showPicture read it back under the same "photoPath"
        // key.
        String currentPhotoPath = image.getAbsolutePath();
        // getPreferences is the activity-private store, separate from the card-number file opened
        // in initValues.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("photoPath", currentPhotoPath);
        editor.apply();

        return image;
    }

    private void setImageViewBitmap() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        final String currentPhotoPath  = sharedPref.getString("photoPath", null);

        Log.d(TAG, "setImageViewBitmap: " + currentPhotoPath);

        if (currentPhotoPath != null) {
            // Both caches are skipped because the file name never changes; a cached bitmap would
            // otherwise keep showing the old photo after a new capture overwrites card.jpg. The
            // placeholder shows while the file loads.
            Glide.with(this)
                    .load(currentPhotoPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.img_header)
                    .into(cardPhoto);
        }
    }

    private void showPicture() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        final String currentPhotoPath  = sharedPref.getString("photoPath", null);

        Log.d(TAG, "showPicture: " + currentPhotoPath);

        if (currentPhotoPath != null) {
            File file = new File(currentPhotoPath);
            // Same authority as in startImageCaptureIntent, so the URI resolves through the same
            // FileProvider.
            Uri uri = FileProvider.getUriForFile(this,
                    "fr.lanroren.maccas.fileprovider",
                    file);

            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(intent);
            }
        }
    }
}
