/*
 * Shows a text passed in the launching intent under a fixed title, with a close button that
 * finishes the screen. Callers put the message under TEXT and may put a
 * SimpleTextViewActivityStartingFrom value under FROM. When that value is SPLASH_SCREEN_ACTIVITY,
 * leaving the screen starts SplashScreenActivity in a fresh task.
 */
package fr.lanroren.maccas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;

public class SimpleTextViewActivity extends AppCompatActivity {
    /**
     * Extra keys read by setContent: TEXT holds a String, FROM a
     * SimpleTextViewActivityStartingFrom value.
     */
    public static final String TEXT = "TEXT";
    public static final String FROM = "FROM";

    private ImageButton closeButton;
    private TextView title;
    private TextView text;

    /**
     * Null unless FROM was supplied; only onDestroy reads it.
     */
    private SimpleTextViewActivityStartingFrom startingFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text_view);

        setUI();
        setListener();
        setContent();
    }

    private void setUI() {
        closeButton = findViewById(R.id.simple_text_view_close_button);
        title = findViewById(R.id.simple_text_view_title);
        text = findViewById(R.id.simple_text_view_text);
    }

    private void setListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setContent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // With no extras the layout's default text stays and startingFrom remains null.
        if(bundle != null) {
            String message = bundle.getString(TEXT);

            // An empty message keeps the layout text rather than blanking it.
            if(!message.isEmpty()) {
                text.setText(message);
            }

            startingFrom = (SimpleTextViewActivityStartingFrom) bundle.getSerializable(FROM);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Relaunches the splash screen when the screen closes, not when a configuration change
        // recreates it.
        if(!isChangingConfigurations() && startingFrom != null && startingFrom == SimpleTextViewActivityStartingFrom.SPLASH_SCREEN_ACTIVITY) {
            Intent intent = new Intent(SimpleTextViewActivity.this, SplashScreenActivity.class);
            // CLEAR_TASK takes effect together with FLAG_ACTIVITY_NEW_TASK and clears the existing
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * As an enum it is Serializable, which lets it travel in the intent under FROM.
     */
    public enum SimpleTextViewActivityStartingFrom {
        SPLASH_SCREEN_ACTIVITY
    }
}
