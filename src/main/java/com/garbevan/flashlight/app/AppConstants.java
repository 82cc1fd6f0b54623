/*
 * Holds shared constants: two server roots, with endpoint URLs built by appending paths to them, a
 * wallpaper folder on external storage, a default app id and a log tag.
 */
package com.garbevan.flashlight.app;

import android.os.Environment;

public final class AppConstants {

	public final static String URL_ROOT = "http://traffic.torchservice.example/";
	public final static String URL_ROOT_ERROR = "http://data.torchservice.example/";
	/**
	 * Resolves to the traffic root followed by "app_info"; MainActivity sends its device report
	 * here.
	 */
	public final static String URL_SERVICE_APPINFO = URL_ROOT + "app_info";
	public final static String URL_SERVICE_ERROR = URL_ROOT_ERROR + "WallService/error-theme"; 
	
	/**
	 * Evaluated once, when the class is first initialized, from whatever external storage path the
	 * system reports at that time.
	 */
	public static final String DEFAULT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/nexts_wallpapers/";
	
	/**
	 * Unlike the URL constants, this and TAG are not final, so any code can reassign them at
	 * runtime.
	 */
	public static long DEFAULT_APP_ID = 201;
	public static String TAG = "TEST";
}
