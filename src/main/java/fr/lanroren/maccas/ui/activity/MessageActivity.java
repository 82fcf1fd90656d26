package fr.lanroren.maccas.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.util.Utils;

/**
 * Blocking message screen. Started with ACTIVITY_TYPE = MESSAGE_ACTIVITY it shows the maintenance
 * message given in MESSAGE; started with no extras it tells the user to update the application and
 * offers the store page.
 */
public class MessageActivity extends AppCompatActivity {

    private static final String TAG = "MessageActivity";

    public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
    public static final String MESSAGE_ACTIVITY = "MESSAGE_ACTIVITY";
    public static final String MESSAGE = "MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        TextView messageTextView = findViewById(R.id.message_text);
        View updateButton = findViewById(R.id.message_update);

        // The constant comes first so a missing extra gives false and not a crash. Any other or
        // missing ACTIVITY_TYPE shows the update screen.
        if (MESSAGE_ACTIVITY.equals(getIntent().getStringExtra(ACTIVITY_TYPE))) {
            String message = getIntent().getStringExtra(MESSAGE);
            // A blank maintenance message falls back to a default text.
            if (message == null || TextUtils.isEmpty(message.trim())) {
                message = getString(R.string.message_maintenance_default);
            }
            messageTextView.setText(message);
            // The store button belongs to the update case only.
            updateButton.setVisibility(View.GONE);
        } else {
            // The update screen has no message extra; the text always comes from resources.
            messageTextView.setText(getString(R.string.message_update_required));
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openMaccasInStore(MessageActivity.this);
                }
            });
        }
    }
}
