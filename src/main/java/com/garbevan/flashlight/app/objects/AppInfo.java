/*
 * A plain bean with one getter and setter per field and no logic of its own. Each field holds
 * Java's default, 0 or null, until its setter runs. The device properties are kept by the
 * reference passed in, since the setter only assigns it.
 */
package com.garbevan.flashlight.app.objects;

/**
 * The app info report that MainActivity sends at start; NextJsonUtil writes it as JSON.
 */
public class AppInfo {
    /**
     * A long, unlike versionCode. ReportsTest reads it back from the sent JSON as app_id 201.
     */
    private long appId;
    private String appType;
    private String packageName;
    /**
     * Install referrer text. ReportsTest expects the report to keep carrying the first referrer
     * even after a later broadcast sends an empty one.
     */
    private String refer;
    private int versionCode;
    private DeviceProperties deviceProperties;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public DeviceProperties getDeviceProperties() {
        return deviceProperties;
    }

    public void setDeviceProperties(DeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }
}
