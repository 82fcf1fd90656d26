/*
 * Checks a phone number and opens the dialer prefilled with it. When the number is empty or
 * doesn't match Android's phone pattern, it shows a warning toast instead.
 */
package fr.lanroren.maccas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import fr.lanroren.maccas.R;

public class Phone {
    public static Intent startActivityDial(Context context, String number) {
        Intent intent = null;
        if (!TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches()) {
            String uri = "tel:" + number.trim();
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        } else {
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.warning_phone_number), duration).show();
        }

        if (intent != null) {
            context.startActivity(intent);
        }

        // Returns the intent that was started, or null when the check failed.
        return intent;
    }
}
