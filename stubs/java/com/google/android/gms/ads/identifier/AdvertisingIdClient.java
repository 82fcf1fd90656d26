// A plain stand-in for Google Play services' advertising id (an ad service, not rebuilt here),
// written from the calls of the app and of the Firebase analytics libraries.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * One id per installation, as a device gives: a random UUID made on the first call and kept in the
 * app's preferences; ad tracking is not limited.
 */
public class AdvertisingIdClient {

    private static final String PREFERENCES = "advertising_id";

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        // Always false here, whereas Play services reports the user's limit-ad-tracking choice.
        return new Info(id, false);
    }

    public static void setShouldSkipGmsCoreVersionCheck(boolean shouldSkip) {
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
