/*
 * Drives the launched app through its views under Robolectric, with FreshParametersCamera standing
 * for the device camera. Each test calls Device.setUp and Device.launch, then acts by clicks or
 * seek bar progress. The torch's flash mode and isRunning change on the strobe thread, so results
 * are awaited with Device.await rather than asserted at once. tearDown stops the torch after every
 * test, so the shared StrobeRunner is idle before the next launch.
 */
package com.garbevan.flashlight.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbevan.flashlight.app.threads.StrobeRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FreshParametersCamera.class)
public class FlashlightTest {

	@After
	public void tearDown() throws Exception {
		Device.stopTorch();
	}

	/**
	 * Returns the resource id the ImageView's current drawable was created from, which tells the
	 * on and off images apart.
	 */
	private static int drawable(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void start() throws Exception {
		Device.setUp(true, true);
		Activity activity = Device.launch();

		assertTrue(activity.findViewById(R.id.imbt_on_off).isShown());
		// The flash mode is set on the strobe thread, so the test waits for torch mode before
		// checking the images.
		Device.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(Device.flashMode()));
		assertEquals(R.drawable.on, drawable(activity, R.id.imbt_on_off));
		assertEquals(R.drawable.led_on, drawable(activity, R.id.imv_led));

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.layout.layout_notication, notification.contentView.getLayoutId());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		FrameLayout parent = new FrameLayout(activity);
		View shown = notification.contentView.apply(activity, parent);
		// It is null before the click, which proves the start read next comes from the
		// notification button's click.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		shown.findViewById(R.id.btnStart).performClick();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void switchTurnsTorchOffAndOnWithSound() throws Exception {
		Device.setUp(true, true);
		Activity activity = Device.launch();
		View imvSwitch = activity.findViewById(R.id.imbt_on_off);

		// The first click turns the torch off. idle runs the click's main-looper work, and the
		// runner's stop is awaited before checking the mode, images and off sound.
		imvSwitch.performClick();
		Device.idle();
		Device.await(() -> !Device.torch().isRunning);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Device.flashMode());
		assertEquals(R.drawable.off, drawable(activity, R.id.imbt_on_off));
		assertEquals(R.drawable.led_off, drawable(activity, R.id.imv_led));
		assertEquals("off", Device.lastSound());

		imvSwitch.performClick();
		Device.idle();
		Device.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(Device.flashMode()));
		assertEquals(R.drawable.on, drawable(activity, R.id.imbt_on_off));
		assertEquals(R.drawable.led_on, drawable(activity, R.id.imv_led));
		assertEquals("on", Device.lastSound());
	}

	@Test
	public void switchLightsTheTorchAgainAfterAQuickOffAndOnOrACameraError() throws Exception {
		Device.setUp(true, true);
		Activity activity = Device.launch();
		View imvSwitch = activity.findViewById(R.id.imbt_on_off);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.SeekBarOn);
		// A nonzero progress is set, so the quick clicks below land while the runner works with
		// blink delays.
		seekBar.setProgress(1);

		// Read before the clicks, so this is the thread started at launch. After an off then on,
		// once it ends, the torch must be running again.
		Thread first = strobeThread(activity);
		imvSwitch.performClick();
		imvSwitch.performClick();
		first.join(2000);
		assertTrue(Device.torch().isRunning);
		Device.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(Device.flashMode()));

		imvSwitch.performClick();
		strobeThread(activity).join(10000);
		imvSwitch.performClick();
		Device.await(() -> Device.torch().isRunning);
		// With broken set, setParameters throws. The thread started by the previous click ends on
		// that error and leaves isRunning false.
		Device.FreshParametersCamera.broken = true;
		strobeThread(activity).join(10000);
		assertFalse(Device.torch().isRunning);
		Device.FreshParametersCamera.broken = false;
		// After the error, two clicks must bring back a running torch in torch mode.
		imvSwitch.performClick();
		imvSwitch.performClick();
		Device.await(() -> Device.torch().isRunning && Camera.Parameters.FLASH_MODE_TORCH.equals(Device.flashMode()));
		// Back to 0, the steady-torch setting that seekBarBlinksTheTorch checks.
		seekBar.setProgress(0);
	}

	private static Thread strobeThread(Activity activity) {
		// Reads the activity's private thread field by reflection. Each call returns whatever
		// thread is stored at that moment.
		return (Thread) ReflectionHelpers.getField(activity, "thread");
	}

	@Test
	public void soundButtonMutesTheSwitch() throws Exception {
		Device.setUp(true, true);
		Activity activity = Device.launch();
		View imvSwitch = activity.findViewById(R.id.imbt_on_off);

		activity.findViewById(R.id.imv_sound).performClick();
		assertEquals(R.drawable.off_sound, drawable(activity, R.id.imv_sound));
		imvSwitch.performClick();
		Device.await(() -> !Device.torch().isRunning);
		// setUp cleared played, so an empty list shows that neither launch nor the muted click
		// played anything.
		assertTrue(Device.played.isEmpty());

		activity.findViewById(R.id.imv_sound).performClick();
		assertEquals(R.drawable.on_sound, drawable(activity, R.id.imv_sound));
		imvSwitch.performClick();
		// The on sound is already recorded right after the click, before the torch thread is
		// awaited.
		assertEquals("on", Device.lastSound());
		Device.await(() -> Device.torch().isRunning);
	}

	@Test
	public void seekBarBlinksTheTorch() throws Exception {
		Device.setUp(true, true);
		Activity activity = Device.launch();
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.SeekBarOn);
		StrobeRunner torch = Device.torch();

		seekBar.setProgress(50);
		// Progress 50 must give exactly 300 ms on and 280 ms off, since the tolerance is 0.
		assertEquals(300, torch.delayOn, 0);
		assertEquals(280, torch.delayOff, 0);
		// Waiting for off and then torch shows the flash really alternates.
		Device.await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(Device.flashMode()));
		Device.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(Device.flashMode()));

		seekBar.setProgress(0);
		// At 0, delayOff is at most 0. After 700 ms, more than one 300 + 280 = 580 ms cycle,
		// twenty checks 30 ms apart must all see torch mode, so blinking has stopped.
		assertTrue(torch.delayOff <= 0);
		Thread.sleep(700);
		for (int i = 0; i < 20; i++) {
			assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Device.flashMode());
			Thread.sleep(30);
		}
	}

	@Test
	public void screenLightAndBack() throws Exception {
		Device.setUp(true, true);
		Activity activity = Device.launch();
		// Storing 102 lets the test check that leaving screen light restores 102/255, about 0.4.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		TextView btnScreen = (TextView) activity.findViewById(R.id.btnScreen);

		btnScreen.performClick();
		Device.idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutScreen).getVisibility());
		// Screen light sets the window to full brightness, 1.0, and turns the torch off.
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0);
		Device.await(() -> !Device.torch().isRunning);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Device.flashMode());
		assertEquals(R.drawable.off, drawable(activity, R.id.imbt_on_off));
		assertEquals(View.GONE, activity.findViewById(R.id.imbt_on_off).getVisibility());
		assertEquals(activity.getString(R.string.flashlight), btnScreen.getText().toString());
		assertEquals(Color.RED, btnScreen.getCurrentTextColor());

		btnScreen.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.layoutScreen).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imbt_on_off).getVisibility());
		assertEquals(activity.getString(R.string.screenlight), btnScreen.getText().toString());
		// The window goes back to the stored system brightness scaled into 0..1, within 0.001.
		assertEquals(102 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
	}

	@Test
	public void deviceWithoutCameraOrFlashCloses() throws Exception {
		for (boolean camera : new boolean[] {false, true}) {
			// With camera false the device has no camera but has a flash. With camera true it has
			// a camera but no flash. Each case must show its own message.
			Device.setUp(camera, !camera);
			Activity activity = Device.launch();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(camera ? "The device's doesn't support flash camera." : "The device's doesn't support camera.",
					shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Device.idle();
			assertTrue(activity.isFinishing());
			// Stopped inside the loop, since tearDown runs only once, after both launches.
			Device.stopTorch();
		}
	}

	@Test
	public void backAsksForARatingThenExits() throws Exception {
		Device.setUp(true, true);
		Activity activity = Device.launch();
		// The first back press shows the rating dialog, and Later finishes the activity.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnLater).performClick();
		assertTrue(activity.isFinishing());
		Device.stopTorch();

		activity = Device.launch();
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRateNow).performClick();
		// Rate now starts an ACTION_VIEW intent for the store page of the app's package, then
		// finishes.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.garbevan.flashlight.app", store.getDataString());
		assertTrue(activity.isFinishing());
		Device.stopTorch();

		// After Rate now, back shows the exit toast instead of the dialog. Only a second back
		// press finishes.
		activity = Device.launch();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
