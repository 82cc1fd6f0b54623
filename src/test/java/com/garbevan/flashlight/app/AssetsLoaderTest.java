/*
 * Checks AssetsLoader on a Robolectric device in three areas: the config values it returns, the
 * wallpaper assets it lists, decodes and copies out, and the device properties it reads from an
 * Activity. Each test calls Device.setUp first. That clears the cached AssetsLoader instance, so
 * getInstance builds a fresh loader for the current test's application rather than reusing one
 * from an earlier test.
 */
package com.garbevan.flashlight.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.garbevan.flashlight.app.objects.DeviceProperties;
import com.garbevan.flashlight.app.utils.AssetsLoader;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsLoaderTest {

	@Test
	public void configValuesAndFallbacks() {
		Application app = Device.setUp(true, true);
		AssetsLoader loader = AssetsLoader.getInstance(app);
		// 201 and 0 are the configured app id and partner. The type and the app name are both
		// expected to equal the app_name string resource.
		assertEquals(201, loader.getAppId());
		assertEquals(0, loader.getPartner());
		assertEquals(app.getString(R.string.app_name), loader.getType());
		assertEquals(app.getString(R.string.app_name), loader.getAppName());
	}

	@Test
	public void imagesAndWallpapers() throws Exception {
		Application app = Device.setUp(true, true);
		AssetsLoader loader = AssetsLoader.getInstance(app);
		assertNotNull(loader.getAvatar());
		assertNotNull(loader.getScreen());
		assertNotNull(loader.getWallpaper("screen.jpg"));

		// The list already holds an entry. The assertion below therefore shows that
		// getListWallpaper appends the asset names after the existing contents instead of
		// replacing them.
		List<String> items = new ArrayList<String>(Arrays.asList("kept"));
		loader.getListWallpaper(items);
		assertEquals(Arrays.asList("kept", "screen.jpg"), items);

		// The returned path is the destination under AppConstants.DEFAULT_PATH plus the file name.
		// The byte comparison below checks that the copied file has the same bytes as the asset
		// under wallpaper/.
		String path = loader.copyReadAssets("screen.jpg");
		assertEquals(AppConstants.DEFAULT_PATH + "screen.jpg", path);
		InputStream asset = app.getAssets().open("wallpaper/screen.jpg");
		byte[] expected = new byte[asset.available()];
		asset.read(expected);
		asset.close();
		assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void devicePropertiesFromAnActivity() {
		Device.setUp(true, true);
		// A fully set-up Activity is needed so the loader reads the same display metrics that the
		// test compares against.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceProperties properties = AssetsLoader.getInstance(activity).getDeviceProperties();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		assertEquals(Build.BRAND, properties.getBrand());
		assertEquals(Build.MODEL, properties.getModel());
		assertEquals("Android", properties.getOs());
		assertEquals(Build.VERSION.RELEASE, properties.getOsVersion());
		assertEquals(metrics.widthPixels, properties.getDimension().getWidth());
		assertEquals(metrics.heightPixels, properties.getDimension().getHeight());
	}
}
