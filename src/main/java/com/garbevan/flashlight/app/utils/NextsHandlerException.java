/*
 * Reports a caught exception to a remote error endpoint. handleException prints the trace, fills
 * the shared ErrorHandler with the trace text plus the app id, partner and device properties from
 * AssetsLoader, and serializes it with NextJsonUtil. It then sends the result as the error_handler
 * parameter of a GET request through RequestUtil. The outcome of the request is only logged.
 */
package com.garbevan.flashlight.app.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garbevan.flashlight.app.objects.ErrorHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.Header;

public class NextsHandlerException {
    /**
     * One shared instance is overwritten on every call; handleException is synchronized, so calls
     * on different threads do not mix up each other's fields.
     */
    private static ErrorHandler errorHandler = new ErrorHandler();

    public static synchronized void handleException(Context context, Exception ex) {

        ex.printStackTrace();
        getErrorHandler(context, ex);
        // The report is serialized while the lock is held, so the string reflects this call's
        // fields before a later call overwrites them.
        String jsonErrorHandler = NextJsonUtil.toJsonString(errorHandler);
        Log.d(Utils.TAG, " Json ErrorHandler " + jsonErrorHandler);

        // This query string is only logged; the request itself carries the same JSON through
        // RequestParams.
        String query = "http://data.service.example/WallService/error-theme" + "?" + "error_handler=" + jsonErrorHandler;
        Log.d(Utils.TAG, "request Error " + query);
        RequestParams requestParams = new RequestParams("error_handler", jsonErrorHandler);
        // The request is asynchronous, so handleException returns before sending finishes.
        RequestUtil.doGet("http://data.service.example/WallService/error-theme", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.d(Utils.TAG, " Send error Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d(Utils.TAG, " Send error fail");
            }
        });
    }

    private static void getErrorHandler(Context context, Exception ex) {
        // Printing through a PrintWriter captures the whole trace text, including any causes, as
        // one string.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        String error = writer.toString();
        errorHandler.setDeviceProperties(AssetsLoader.getInstance(context).getDeviceProperties());
        errorHandler.setAppId(AssetsLoader.getInstance(context).getAppId());
        errorHandler.setPartner(AssetsLoader.getInstance(context).getPartner());
        errorHandler.setError(error);
    }
}
