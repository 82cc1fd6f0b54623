/*
 * Helpers that prepare a Robolectric device and drive the app. setUp sets the camera and flash
 * features, records each sound the media player is asked about, resets the camera shadow's state
 * and drops the cached AssetsLoader. launch then starts the manifest's launcher activity and waits
 * for the torch to run. Static state (played, flashMode, broken) lasts across tests, so every test
 * calls setUp before launch. The torch runs on its own thread, so await polls from the test thread
 * until a condition holds.
 */
package com.garbevan.flashlight.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.garbevan.flashlight.app.threads.StrobeRunner;
import com.garbevan.flashlight.app.utils.AssetsLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device under the tests: camera and flash features, sounds, and a camera that hands out a
 * fresh Parameters on each call as a device does.
 */
class Device {
	/**
	 * Appended to by the media info provider installed in setUp, once per source the shadow player
	 * asks about. lastSound reads the most recent entry.
	 */
	static final List<DataSource> played = new ArrayList<DataSource>();

	@Implements(Camera.class)
	public static class FreshParametersCamera extends ShadowCamera {
		/**
		 * volatile because the strobe thread writes it inside setParameters while the test thread
		 * reads it in await loops.
		 */
		static volatile String flashMode;
		/**
		 * A test sets this to make setParameters throw. setUp clears it so later tests start with
		 * a working camera.
		 */
		static volatile boolean broken;

		@Implementation
		protected Camera.Parameters getParameters() {
			// Parameters has no public constructor, so reflection calls it with a null Camera.
			// Unflattening the shadow's current parameters gives a separate copy, so the app's
			// edits reach the camera only through setParameters.
			Camera.Parameters fresh = ReflectionHelpers.callConstructor(Camera.Parameters.class,
					ReflectionHelpers.ClassParameter.from(Camera.class, null));
			fresh.unflatten(super.getParameters().flatten());
			return fresh;
		}

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			// The throw comes before both the super call and the flashMode update, so a failed
			// call leaves the last recorded mode unchanged.
			if (broken) throw new RuntimeException("setParameters failed");
			super.setParameters(parameters);
			flashMode = parameters.getFlashMode();
		}
	}

	static Application setUp(boolean camera, boolean flash) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		played.clear();
		// Every source gets a 100 ms MediaInfo with no preparation delay, so any sound can play.
		// Each source asked about is recorded first.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		FreshParametersCamera.flashMode = null;
		FreshParametersCamera.broken = false;
		// The app's singletons outlive a test's application; the app makes AssetsLoader anew at start.
		ReflectionHelpers.setStaticField(AssetsLoader.class, "instance", null);
		return app;
	}

	/** Starts the activity that the manifest's launcher intent names, as a device's launcher does. */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so the test starts whichever activity the
		// manifest marks as the launcher.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// The torch starts on its own thread. After isRunning turns true, idle runs whatever is
		// queued on the main looper before the caller asserts.
		await(() -> torch().isRunning);
		idle();
		return activity;
	}

	static StrobeRunner torch() {
		return StrobeRunner.getInstance(RuntimeEnvironment.getApplication());
	}

	static String flashMode() {
		return FreshParametersCamera.flashMode;
	}

	static String lastSound() {
		return played.isEmpty() ? null : sound(played.get(played.size() - 1));
	}

	static String sound(DataSource source) {
		// Compares the source with the android.resource URIs of the raw on and off sounds. Any
		// other source yields "?".
		return source.equals(DataSource.toDataSource("android.resource://com.garbevan.flashlight.app/" + R.raw.on)) ? "on"
				: source.equals(DataSource.toDataSource("android.resource://com.garbevan.flashlight.app/" + R.raw.off)) ? "off" : "?";
	}

	static void stopTorch() throws Exception {
		// This only sets the runner's stop flag, then waits for the runner itself to clear
		// isRunning.
		torch().requestStop = true;
		await(() -> !torch().isRunning);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 seconds. The loop re-checks every 10 ms and fails with "timed out"
		// once the deadline passes and the condition is still false.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
