/*
 * Reads the app's config, images and device details from the APK assets and the platform. The
 * constructor loads config.properties once into props. The getters read from props with fallbacks,
 * and because props is created before the file is opened, a failed load leaves it empty and every
 * getter falls back. Bitmap getters go through getBitmapFromAsset, and copyReadAssets copies a
 * wallpaper asset out to AppConstants.DEFAULT_PATH. getDeviceProperties collects screen size,
 * build fields and the Android ID for error reports.
 */
package com.garbevan.flashlight.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garbevan.flashlight.app.AppConstants;
import com.garbevan.flashlight.app.R;
import com.garbevan.flashlight.app.objects.DeviceProperties;
import com.garbevan.flashlight.app.objects.Dimension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class AssetsLoader {
    /**
     * Keeps the context of the first getInstance call. getDeviceProperties casts that context to
     * Activity, so screen size is only filled when the first caller passed an Activity.
     */
    private static AssetsLoader instance;
    private AssetManager assetManager;
    private Context context;
    private Properties props;

    private AssetsLoader(Context context) {
        this.context = context;
        this.assetManager = context.getAssets();
        try {
            this.props = new Properties();
            InputStream is = assetManager.open("config.properties");
            // The UTF-8 reader keeps non-ASCII values as written. Properties.load on a raw stream
            // would read them as ISO-8859-1.
            props.load(new InputStreamReader(is, "UTF-8"));
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static AssetsLoader getInstance(Context context) {
        if (null == instance) {
            instance = new AssetsLoader(context);
        }
        return instance;
    }

    public String getAppName() {
        String appName = "";
        try {
            // When app_name is missing, the app_name string resource is used.
            appName = props.getProperty("app_name", context.getString(R.string.app_name));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appName;
    }

    public String getType() {
        String appName = "";
        try {
            // A missing app_type also falls back to the app name string resource.
            appName = props.getProperty("app_type", context.getString(R.string.app_name));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appName;
    }

    public long getPartner() {
        long partner = 0;
        try {
            // A missing key gives 0. A value that is not a number, such as p=abc, also quietly
            // gives 0.
            partner = Long.parseLong(props.getProperty("p", "0"));
        } catch (Exception ex) {
        }
        return partner;
    }

    public long getAppId() {
        long appId = 0;
        try {
            // A missing key gives AppConstants.DEFAULT_APP_ID. A key that is present but not a
            // number gives 0, because the catch leaves appId at its initial value.
            appId = Long.parseLong(props.getProperty("a", String.valueOf(AppConstants.DEFAULT_APP_ID)));
        } catch (Exception ex) {
        }
        return appId;
    }

    public Bitmap getAvatar() {
        Bitmap bitmap = null;
        try {

            // Only the first entry of the folder listing is used. If the folder is empty, the
            // index throws, the exception is caught, and null is returned.
            String file = assetManager.list("images/avatar")[0];
            bitmap = getBitmapFromAsset("images/avatar/" + file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap getScreen() {
        Bitmap bitmap = null;
        try {
            bitmap = getBitmapFromAsset("wallpaper/screen.jpg");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Appends the wallpaper file names to the caller's list. Nothing is added if listing fails.
     */
    public void getListWallpaper(List<String> items) {
        try {
            String[] fileList = assetManager.list("wallpaper");
            if (fileList != null)
                for (int i = 0; i < fileList.length; i++) {
                    items.add(fileList[i]);
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getWallpaper(String file) {
        Bitmap bitmap = null;
        try {
            bitmap = getBitmapFromAsset("wallpaper/" + file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * If open fails, the stream is null and decodeStream returns null.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the destination path even when the copy fails. In that case the file may be missing
     * or partial, and the failure goes to NextsHandlerException.
     */
    public String copyReadAssets(String fileName) {
        File fileDir = new File(AppConstants.DEFAULT_PATH);
        if (!fileDir.exists()) fileDir.mkdirs();
        File file = new File(fileDir, fileName);
        // Try-with-resources closes both streams, including when copyFile throws.
        try (InputStream in = assetManager.open("wallpaper/" + fileName);
             OutputStream out = new FileOutputStream(file)) {
            copyFile(in, out);
            out.flush();
        } catch (Exception e) {
            NextsHandlerException.handleException(context, e);
        }
        Log.d(Utils.TAG, file.getPath());
        return file.getPath();
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // The file is copied in 1 KB chunks, and only the bytes actually read are written. For
        // example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public DeviceProperties getDeviceProperties() {
        DeviceProperties deviceProperties = new DeviceProperties();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Height is passed first. If the context is not an Activity, the cast throws and the
            // dimension is left unset, while the fields below are still filled.
            deviceProperties.setDimension(new Dimension(dm.heightPixels, dm.widthPixels));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        deviceProperties.setBrand(Build.BRAND);
        deviceProperties.setModel(Build.MODEL);
        deviceProperties.setManufacturer(Build.MANUFACTURER);
        deviceProperties.setOsVersion(Build.VERSION.RELEASE);
        deviceProperties.setOs("Android");
        try {
            // Reads the per-device ANDROID_ID setting. A failure here leaves deviceId unset but
            // still returns the other fields.
            deviceProperties.setDeviceId(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceProperties;
    }

}
