/*
 * Saves and reads a single refer string in the private nss_app shared preferences file.
 */
package com.garbevan.flashlight.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ReferUtils {
    public static void store(Context context, String refer) {
        try {

            // An empty or null refer is ignored, so a stored value is never overwritten with a
            // blank one.
            if (TextUtils.isEmpty(refer)) return;
            SharedPreferences sharef = context.getSharedPreferences("nss_app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharef.edit();
            editor.putString("refer", refer);
            // commit writes synchronously before returning.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String get(Context context) {
        String refer = "";
        try {
            SharedPreferences sharef = context.getSharedPreferences("nss_app", Context.MODE_PRIVATE);
            // Returns an empty string when nothing has been stored or the read fails.
            refer = sharef.getString("refer", "");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return refer;
    }
}
