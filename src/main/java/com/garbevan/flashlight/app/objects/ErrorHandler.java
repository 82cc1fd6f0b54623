/*
 * Mutable holder for one error report: the app id, partner number, device properties and error
 * text. NextsHandlerException fills it, and NextJsonUtil turns it into the JSON string that gets
 * sent.
 */
package com.garbevan.flashlight.app.objects;

public class ErrorHandler {
    private long appId;
    private long partner;
    private DeviceProperties deviceProperties;
    /**
     * Holds the full stack trace text. Serialization passes it through JSONObject.quote, so line
     * breaks in the trace become JSON escapes.
     */
    private String error;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getPartner() {
        return partner;
    }

    public void setPartner(long partner) {
        this.partner = partner;
    }

    public DeviceProperties getDeviceProperties() {
        return deviceProperties;
    }

    public void setDeviceProperties(DeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
