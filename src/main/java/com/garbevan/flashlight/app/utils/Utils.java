/*
 * Holds the log tag used by the Log.d calls in AssetsLoader and NextsHandlerException.
 */
package com.garbevan.flashlight.app.utils;

public class Utils {
    public static final String TAG = "NEXTS";

}
