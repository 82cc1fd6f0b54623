/*
 * Converts between JSON and the app's data objects. parse fills a ResponseData from a server
 * response, and the toJsonString overloads build request JSON by plain string concatenation. The
 * overloads nest: AppInfo and ErrorHandler embed DeviceProperties, which in turn embeds Dimension.
 * Only the error and refer values go through JSONObject.quote. The other string fields are placed
 * between quotes as they are, so for the output to stay valid JSON they must not contain quotes or
 * backslashes.
 */
package com.garbevan.flashlight.app.utils;

import com.garbevan.flashlight.app.objects.AppInfo;
import com.garbevan.flashlight.app.objects.DeviceProperties;
import com.garbevan.flashlight.app.objects.Dimension;
import com.garbevan.flashlight.app.objects.ErrorHandler;
import com.garbevan.flashlight.app.objects.ResponseData;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class NextJsonUtil {
    /**
     * The three fields are read in separate try blocks. A missing "data" therefore does not stop
     * response and system_time from being set, and any missing field leaves that ResponseData
     * field untouched.
     */
    public static void parse(JSONObject jsonObject, ResponseData responseData) {
        // A LinkedHashMap keeps the keys in the order the iterator returned them. Nested objects
        // and arrays are stored as JSONObject or JSONArray values, not converted.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        JSONObject objectData;
        try {
            objectData = jsonObject.getJSONObject("data");
            Iterator<String> iter = objectData.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = objectData.get(key);
                map.put(key, value);
            }
            // setData runs only after every key is copied, so a failure partway leaves data unset
            // rather than half filled.
            responseData.setData(map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            int response = jsonObject.getInt("response");
            responseData.setResponse(response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            int system_time = jsonObject.getInt("system_time");
            responseData.setSystemTime(system_time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both numbers are written unquoted; for example, width 1080 and height 1920 give
     * {"width":1080,"height":1920}. A null dimension throws NullPointerException here.
     */
    public static String toJsonString(Dimension dimension) {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("\"").append("width").append("\"").append(":").append(dimension.getWidth()).append(",")
                .append("\"").append("height").append("\"").append(":").append(dimension.getHeight())
                .append("}");
        return sb.toString();
    }

    /**
     * A null string field is appended as the text null inside quotes, for example
     * "device_id":"null".
     */
    public static String toJsonString(DeviceProperties deviceProperties) {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("\"").append("os").append("\"").append(":\"").append(deviceProperties.getOs()).append("\",")
                .append("\"").append("device_id").append("\"").append(":\"").append(deviceProperties.getDeviceId()).append("\",")
                .append("\"").append("os_version").append("\"").append(":\"").append(deviceProperties.getOsVersion()).append("\",")
                .append("\"").append("manufacturer").append("\"").append(":\"").append(deviceProperties.getManufacturer()).append("\",")
                .append("\"").append("brand").append("\"").append(":\"").append(deviceProperties.getBrand()).append("\",")
                .append("\"").append("model").append("\"").append(":\"").append(deviceProperties.getModel()).append("\",")
                .append("\"").append("dimension").append("\"").append(":").append(toJsonString(deviceProperties.getDimension()))
                .append("}");
        return sb.toString();
    }

    /**
     * app_id and partner are written as bare numbers. The stack trace is quoted so that its
     * newlines and tabs are escaped.
     */
    public static String toJsonString(ErrorHandler errorHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("\"").append("device_properties").append("\"").append(":").append(toJsonString(errorHandler.getDeviceProperties())).append(",")
                .append("\"").append("app_id").append("\"").append(":").append(errorHandler.getAppId()).append(",")
                .append("\"").append("partner").append("\"").append(":").append(errorHandler.getPartner()).append(",")
                .append("\"").append("error").append("\"").append(":").append(JSONObject.quote(errorHandler.getError()))
                .append("}");
        return sb.toString();
    }

    /**
     * Only refer is escaped with JSONObject.quote; app_type and package_name are inserted as they
     * are.
     */
    public static String toJsonString(AppInfo appInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("\"").append("app_id").append("\"").append(":").append(appInfo.getAppId()).append(",")
                .append("\"").append("app_type").append("\"").append(":\"").append(appInfo.getAppType()).append("\",")
                .append("\"").append("package_name").append("\"").append(":\"").append(appInfo.getPackageName()).append("\",")
                .append("\"").append("refer").append("\"").append(":").append(JSONObject.quote(appInfo.getRefer())).append(",")
                .append("\"").append("version_code").append("\"").append(":").append(appInfo.getVersionCode()).append(",")
                .append("\"").append("device_properties").append("\"").append(":").append(toJsonString(appInfo.getDeviceProperties()))
                .append("}");
        return sb.toString();
    }


}
