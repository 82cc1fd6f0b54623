package com.garbevan.flashlight.app.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RequestUtil {
    /**
     * One static client serves every call, so its settings apply to all requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Sends a GET with the params in the query string, in the background; the handler gets the reply.
     */
    public static void doGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }
}
