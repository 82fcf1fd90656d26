/*
 * Shows one of two fixed texts, the legal notice or the terms and conditions, chosen by a
 * TextViewType extra; the close button finishes the activity.
 */
package fr.lanroren.maccas.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;

public class GenericTextViewActivity extends AppCompatActivity {

    /**
     * Extra key that callers use to pass a TextViewType as a serializable value.
     */
    public static String TEXT_VIEW_TYPE = "TEXT_VIEW_TYPE";

    public static String TAG = "GENERIC_TEXT_VIEW_ACTIVITY";

    private String legalNoticeText;
    private String readTheTermsAndConditionsText;

    private ImageButton closeButton;
    private TextView textView;


    private TextViewType textViewType;

    public enum TextViewType {
        LEGAL_NOTICE,
        TERMS_AND_CONDITIONS
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_text_view);

        // Views are found first because initListeners and the text switch both use them.
        // initValues loads both strings before one is chosen.
        initViews();
        initValues();
        initListeners();

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {

            // The test extra is only logged and does not change what is shown.
            String testString = bundle.getString("test");

            Log.d(TAG, "onCreate: testString " + testString);

            // A missing or null extra leaves the layout's own text in place.
            textViewType = (TextViewType) bundle.getSerializable(TEXT_VIEW_TYPE);

            if(textViewType != null) {
                switch (textViewType) {
                    case LEGAL_NOTICE:
                        textView.setText(legalNoticeText);
                        break;
                    case TERMS_AND_CONDITIONS:
                        textView.setText(readTheTermsAndConditionsText);
                        break;
                }
            }
        }

    }


    private void initViews() {
        closeButton = findViewById(R.id.generic_text_close_button);
        textView = findViewById(R.id.generic_text_view);
    }

    private void initValues() {
        legalNoticeText = getString(R.string.legal_notice_text);
        readTheTermsAndConditionsText = getString(R.string.terms_and_conditions_text);

    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick: on Close Button Click");
                finish();
            }
        });

    }

}
