/*
 * About screen showing the app version and three entries: the legal notice, the terms and
 * conditions, and a separate RGPD screen. The two text entries open GenericTextViewActivity and
 * pick the content with a TextViewType extra. A long press on the version number copies the
 * Firebase instance token to the clipboard. Screen views are logged to Firebase each time the
 * screen resumes.
 */
package fr.lanroren.maccas.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import fr.lanroren.maccas.BuildConfig;
import fr.lanroren.maccas.R;
import fr.lanroren.maccas.util.FireBaseUtils;

public class LegalNoticeActivity extends AppCompatActivity {

    private static final String TAG = "LegalNoticeActivity";

    private TextView versionNumber;
    private TextView activityTitle;
    private ConstraintLayout legalNotice, readTheTermsAndConditions, rgpd;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_notice);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The views must be looked up in init before setText and defineButtonActions use them.
        init();
        setText();
        defineButtonActions();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from one of the opened screens logs this screen
        // again.
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_MENTION_LEGAL);
    }


    /**
     * init views
     */
    private void init() {
        versionNumber = findViewById(R.id.version_number);
        activityTitle = findViewById(R.id.app_bar_title_activity);
        legalNotice = findViewById(R.id.activity_legal_notice_constraint_layout);
        readTheTermsAndConditions = findViewById(R.id.activity_legal_notice_read_the_terms_and_conditions);
        rgpd = findViewById(R.id.activity_legal_notice_edit_rgpd);

    }

    /**
     * Set text
     */
    private void setText() {
        // Builds the label from the version_number string, a space and the build's version name.
        StringBuilder builder = new StringBuilder(50).append(getString(R.string.version_number)).append(" ").append(BuildConfig.VERSION_NAME);
        versionNumber.setText(builder);
        activityTitle.setText(getString(R.string.about));
    }

    /**
     * Define button actions
     */
    private void defineButtonActions() {
        // Only logs the item id; returning false leaves the menu item unhandled.
        toolbar.setOnMenuItemClickListener(item -> {
            Log.d(TAG, "onMenuItemClick: item " + item.getItemId());
            return false;
        });
        legalNotice.setOnClickListener(view -> {
            Intent intent = new Intent(this, GenericTextViewActivity.class);
            // The TEXT_VIEW_TYPE extra chooses which text GenericTextViewActivity shows; the terms
            // entry below uses the same screen with another type.
            intent.putExtra(GenericTextViewActivity.TEXT_VIEW_TYPE, GenericTextViewActivity.TextViewType.LEGAL_NOTICE);
            intent.putExtra("test", "Test 1234567");
            startActivity(intent);
        });

        readTheTermsAndConditions.setOnClickListener(view -> {
            Intent intent = new Intent(this, GenericTextViewActivity.class);
            intent.putExtra(GenericTextViewActivity.TEXT_VIEW_TYPE, GenericTextViewActivity.TextViewType.TERMS_AND_CONDITIONS);
            startActivity(intent);
        });

        rgpd.setOnClickListener(view -> {
            Intent intent = new Intent(this, RgpdActivity.class);
            startActivity(intent);
        });

        versionNumber.setOnLongClickListener(view -> {
            // getToken may return null before a token exists; the clip then carries null as both
            // its label and its text.
            String token = FirebaseInstanceId.getInstance().getToken();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(token, token);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Token copié", Toast.LENGTH_SHORT).show();
            // Returning false does not mark the long press as consumed.
            return false;
        });

    }

}
