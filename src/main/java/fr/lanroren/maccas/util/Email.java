package fr.lanroren.maccas.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import fr.lanroren.maccas.R;

public class Email {

    /**
     * Opens an e-mail app with the subject and the HTML body filled in, the recipient left to the
     * user (sharing by e-mail).
     */
    public static Intent startActivity(String subject, String html, Context context) {
        // ACTION_SENDTO with a bare mailto: URI leaves only e-mail apps to handle it, and sets no
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices have only the
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
        }
        return start(context, intent);
    }

    /**
     * Opens an e-mail app to write to the given address with the subject filled in; an invalid
     * address only shows a warning.
     */
    public static Intent startActivityTo(String to, String subject, Context context) {
        Intent intent = null;
        // The address is trimmed both for the check and for the extra, so spaces around it are
        // accepted.
        if (!TextUtils.isEmpty(to) && Patterns.EMAIL_ADDRESS.matcher(to.trim()).matches()) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to.trim()});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
        }

        if (intent != null) {
            intent = start(context, intent);
        }

        // Null when the address is invalid or no app took the intent; in both cases the user has
        // already seen a toast.
        return intent;
    }

    /**
     * Returns null instead of throwing when no activity can handle the intent.
     */
    private static Intent start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return intent;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.warning_email_app), Toast.LENGTH_LONG).show();
            return null;
        }
    }
}
