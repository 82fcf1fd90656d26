/*
 * Handles Firebase Cloud Messaging events: each new token is reported to the backend, and each
 * incoming message is turned into a local notification. The text comes from the data key
 * "notification_body" when the data map has any entry, and otherwise from the body of the
 * notification payload. Tapping the notification opens SimpleTextViewActivity with that text as an
 * extra. Every notification uses channel "channel_id_01" and id 0, so a new message replaces the
 * one already shown.
 */
package fr.lanroren.maccas.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.ui.activity.MainActivity;
import fr.lanroren.maccas.ui.activity.SimpleTextViewActivity;
import fr.lanroren.maccas.util.Utils;

import java.util.Map;

public class MaCcasFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MaCcasGcmListenerServic";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // This is the same registration call the app makes at start-up, with the label
        // "ON_NEW_TOKEN" in place of "APP_START".
        Utils.sendDeviceRegister(token, getApplicationContext(), "ON_NEW_TOKEN");

        Log.d(TAG, "onNewToken: FCM_TOKEN " + token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage - Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));
        Log.d(TAG, "onMessageReceived: from " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> data = remoteMessage.getData();

            String body = data.get("notification_body");
            String title = data.get("notification_title");

            if (body != null)
                sendNotification(body);
        } else {
            // A message with neither data nor a notification payload is dropped.
            if (remoteMessage.getNotification() != null) {
                String body = remoteMessage.getNotification().getBody();
                Log.d(TAG, "onMessageReceived: body " + body);
                if (body != null)
                    sendNotification(body);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageBody) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This channel id must match the channel created below on API 26 and later, or the
        // notification is not shown there.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_id_01")
                .setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(getPendingIntent(messageBody));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from Android O; creating a channel with an existing id does not add a
        // second one, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Default channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("channel_id_01", channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // With the fixed id 0, each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private PendingIntent getPendingIntent(String messageBody) {

        Intent convertIntent;

        convertIntent = new Intent(this, SimpleTextViewActivity.class);

        // The PendingIntent is built with request code 0 and FLAG_UPDATE_CURRENT, so each
        // notification reuses one PendingIntent whose extra is replaced by the latest text.
        // Android 12 and later require a mutability flag, which FLAG_IMMUTABLE provides.
        convertIntent.putExtra(SimpleTextViewActivity.TEXT, messageBody);

        // Clears the activities above the target one if it is already running
        convertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Creates a TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(convertIntent);

        // Gets a PendingIntent starting the activity directly
        return PendingIntent.getActivity(this, 0, convertIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
