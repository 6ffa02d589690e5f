package com.telterix.CheersApp.models.realname.verify;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The recognition state that the ID-card scan reads back: the stored document type "nMainId"
 * (ChooseIdCard reads it through the OCR SDK's SharedPreferencesHelper from the default
 * preferences, 2 being the ID card). A scan from the real-name screen must run as an ID-card scan.
 */
public class RealNameStateUtils {
    private static final String KEY_MAIN_ID = "nMainId";
    private static final int ID_CARD = 2;

    /**
     * True when another document type than the ID card is stored.
     */
    public static boolean needsReset(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_MAIN_ID, ID_CARD) != ID_CARD;
    }

    /**
     * Removes the stored type, so the scan falls back to the ID card.
     */
    public static void reset(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_MAIN_ID).commit();
    }
}
