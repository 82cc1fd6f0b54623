/*
 * A mutable holder for one parsed reply: its data object as a map, its response code and its
 * system time. Any key missing from the reply leaves its field at null or 0.
 */
package com.garbevan.flashlight.app.objects;

import java.util.Map;

/**
 * A server reply as NextJsonUtil.parse reads it.
 */
public class ResponseData {
    private Map<String, Object> data;
    private int response;
    /**
     * An int rather than a long. NextJsonUtilTest's 1700000000 fits under Integer.MAX_VALUE
     * (2147483647).
     */
    private int systemTime;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public int getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(int systemTime) {
        this.systemTime = systemTime;
    }
}
