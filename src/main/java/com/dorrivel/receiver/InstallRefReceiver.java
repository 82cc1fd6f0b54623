/*
 * Receives a broadcast whose extras carry a "referrer" string, logs it and hands it to
 * ReferUtils.store, so that MainActivity can later read it back through ReferUtils.get.
 */
package com.dorrivel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garbevan.flashlight.app.utils.ReferUtils;

public class InstallRefReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the intent has no extras, getExtras() returns null and the call throws a
            // NullPointerException, which the catch below absorbs, so nothing is stored.
            String ref = intent.getExtras().getString("referrer");
            Log.i("NEXTS", "Referrer is: " + ref);
            ReferUtils.store(context, ref);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
