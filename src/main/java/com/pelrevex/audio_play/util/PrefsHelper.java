/*
 * Reads and writes int settings in the private preferences file named after the app's package.
 * Reads fall back to the given default, and writes are saved through EditorCompat.
 */
package com.pelrevex.audio_play.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static int getPrefInt(Context context, String pref, int prefDefault) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(pref, prefDefault);
    }

    public static void putPrefInt(Context context, String pref, int value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = prefs.edit();
        edt.putInt(pref, value);
        EditorCompat.apply(edt);
    }
}
