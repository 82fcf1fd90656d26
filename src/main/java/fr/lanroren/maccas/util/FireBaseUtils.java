/*
 * Thin wrappers over Firebase Analytics: one logs a screen_view event carrying a screen name, and
 * the other turns collection on or off. Params holds screen-name strings. Both methods fetch the
 * instance from the given context and keep it in a shared static field.
 */
package fr.lanroren.maccas.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseUtils {
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void logScreenName(Context context, String name) {
        Bundle params = new Bundle();
        // The name goes into the screen-name parameter of the standard screen_view event. It is
        // also written to the info log under a fixed tag.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME,name);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,params);
        Log.i("Firebaselog", "screenName = "+name);
    }

    public static void setAnalyticsCollectionEnabled(Context context, boolean enabled) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The flag applies to the whole app, so disabling it also stops collection of the events
        // that logScreenName sends.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    /**
     * Constant screen names, each value equal to its field name; changing a value changes the name
     * recorded by any event logged with it.
     */
    public static class Params {
        // ecran
        public static final String ECRAN_PROFIL = "ECRAN_PROFIL";
        public static final String ECRAN_ACCEUIL = "ECRAN_ACCEUIL";
        public static final String ECRAN_RESULTAT_RECHERCHE = "ECRAN_RESULTAT_RECHERCHE";
        public static final String ECRAN_MA_BILLETTERIE = "ECRAN_MA_BILLETTERIE";
        public static final String ECRAN_BILLEETTERIE = "ECRAN_BILLEETTERIE";
        public static final String ECRAN_MES_FAVORIS = "ECRAN_MES_FAVORIS";
        public static final String ECRAN_MES_RESERVATIONS = "ECRAN_MES_RESERVATIONS";
        public static final String ECRAN_MENTION_LEGAL = "ECRAN_MENTION_LEGAL";
        public static final String ECRAN_DETAIL_SEJOUR = "ECRAN_DETAIL_SEJOUR";
        public static final String ECRAN_TUNNEL_RESALYS = "ECRAN_TUNNEL_RESALYS";
        public static final String ECRAN_ACTUALITES = "ECRAN_ACTUALITES";
        public static final String ECRAN_ASSURANCES = "ECRAN_ASSURANCES";
        public static final String ECRAN_MA_CMCAS = "ECRAN_MA_CMCAS";
        public static final String ECRAN_RESTAURATION = "ECRAN_RESTAURATION";
        public static final String ECRAN_LIBRAIRIE = "ECRAN_LIBRAIRIE";
        public static final String ECRAN_RECHERCHE_SEJOUR = "ECRAN_RECHERCHE_SEJOUR";
        public static final String ECRAN_RECHERCHE_SEJOUR_DATES = "ECRAN_RECHERCHE_SEJOUR_DATES";
        public static final String ECRAN_RECHERCHE_SEJOUR_PERSONNES = "ECRAN_RECHERCHE_SEJOUR_PERSONNES";
        public static final String ECRAN_RECHERCHE_SEJOUR_DESTINATION = "ECRAN_RECHERCHE_SEJOUR_DESTINATION";
    }
}
