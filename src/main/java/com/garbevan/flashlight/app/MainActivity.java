/*
 * Runs a flashlight screen that starts a strobe thread as soon as it is created and lets the user
 * toggle it, adjust its frequency or switch to a full-brightness screen light. The activity and
 * the shared StrobeRunner interact only through public fields: delayOn and delayOff set from the
 * seek bar, and requestStop to end the running thread. Each switch-on starts a new Thread over the
 * same runner. On creation it also checks for camera and flash hardware, posts a custom
 * notification that reopens the activity, and sends a JSON report of device and install data by
 * HTTP GET. Back presses are routed through a rate-the-app dialog until the user chooses to rate.
 */
package com.garbevan.flashlight.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garbevan.flashlight.app.objects.AppInfo;
import com.garbevan.flashlight.app.objects.DeviceProperties;
import com.garbevan.flashlight.app.threads.StrobeRunner;
import com.garbevan.flashlight.app.utils.AssetsLoader;
import com.garbevan.flashlight.app.utils.NextJsonUtil;
import com.garbevan.flashlight.app.utils.NextsHandlerException;
import com.garbevan.flashlight.app.utils.ReferUtils;
import com.garbevan.flashlight.app.utils.RequestUtil;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements View.OnClickListener{
	private StrobeRunner strobeRunner;
	private Thread thread;
	private boolean isOnFlash;
	private ImageView imvSwitch, imvLed, imv_sound;
	private SeekBar seekBarFreq;

	/**
	 * Static, so the seek bar position survives the activity being recreated while the process
	 * lives, and it is restored in onCreate.
	 */
	private static int progress = 0;
	private EditText btnScreen;
	private View screenView;
	private Handler handler;
	private Context mContext; 
	private Mode mode;
	private Button btnRateNow, btnLater;
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	private boolean isExit = false;
	private Boolean isSound = true;  
	/**
	 * Not read anywhere shown; createNotification posts with id 0.
	 */
	private int NOTIFY_ID = 2990;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashlight);
		strobeRunner = StrobeRunner.getInstance(getBaseContext());
		handler = new Handler();
		mode = Mode.FLASH;
		imvSwitch = findViewById(R.id.imbt_on_off);
		imvLed = findViewById(R.id.imv_led);
		btnScreen = findViewById(R.id.btnScreen);
		screenView = findViewById(R.id.layoutScreen);
		seekBarFreq = findViewById(R.id.SeekBarOn);
		imv_sound= findViewById(R.id.imv_sound);
		 
		// Listener
		imvSwitch.setOnClickListener(this); 
		btnScreen.setOnClickListener(this);     
		imv_sound.setOnClickListener(this);

		seekBarFreq.setMax(100);
		seekBarFreq.setProgress(progress);

		seekBarFreq
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int p,
							boolean fromUser) {
						MainActivity.progress= p;
						if (p <= 0) {
							// A progress of zero sets a negative delayOff and leaves delayOn as it
							// was.
							strobeRunner.delayOff = -1;
						} else {
							// Higher progress gives shorter delays, and delayOn is always 20 more
							// than delayOff: p = 1 gives 525 and 545, and p = 100 gives 30 and 50.
							strobeRunner.delayOff = 530 - p * 5;
							strobeRunner.delayOn = 550 - p * 5;
						}
					}
				});
		isOnFlash = false;
		// The posted runnable reads isOnFlash when it runs, after onCreate returns, so it shows
		// the "on" state that is set further down.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setImageViewSwitch();
			}
		});
		// Showing a dialog does not halt onCreate; the rest of setup, including starting the
		// strobe thread, still runs, and the activity only finishes when OK is pressed.
		checkDevice();
		// Must be set before sendAppInfo and the try block below, since showRateDialog and the
		// exception handler use mContext.
		mContext = this;
		// Notification about review app
		prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        editor = prefs.edit();
        sendAppInfo();
        
        
        createNotification();
       
        try {
    		
			// The strobe starts at launch without a tap, so the switch icon is set to on straight
			// after.
			thread = new Thread(strobeRunner);
			thread.start();
			isOnFlash = true;
			setImageViewSwitch();
		} catch (Exception e) {
			e.printStackTrace();
			NextsHandlerException.handleException(mContext, e);
		} 
    	
    	}

	

	@Override
	protected void onResume() {    
		super.onResume(); 
	}

	
	/**
	 * Both checks run on their own, so a device lacking a camera gets two dialogs stacked, one per
	 * missing feature.
	 */
	private void checkDevice() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("No Camera");
			alertDialog.setMessage("The device's doesn't support camera.");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					Log.e("err", "The device's doesn't support camera.");
					return;
				}
			});
			alertDialog.show();
		}

		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("No Flash  Camera");
			alertDialog
					.setMessage("The device's doesn't support flash camera.");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							Log.e("err",
									"The device's doesn't support flash camera.");
							return;
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * Every update goes through the handler, so the icons are always changed on the main thread,
	 * using the value of isOnFlash at the moment the runnable runs.
	 */
	private void setImageViewSwitch() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (isOnFlash) {
					imvSwitch.setImageResource(R.drawable.on);
					imvLed.setImageResource(R.drawable.led_on);
				} else {
					imvSwitch.setImageResource(R.drawable.off);
					imvLed.setImageResource(R.drawable.led_off);
				}
			}
		});

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbt_on_off:
			// Leaving screen mode restores the system brightness before the flash is toggled.
			if (mode == Mode.SCREEN) {
				turnOffScreen();
				mode = Mode.FLASH;
			}
			
			if (isOnFlash) {
				// Stopping only raises the flag; the running thread must notice it and exit by
				// itself.
				strobeRunner.requestStop = true;
				if (isSound) {
					soundOffFlash();
				}
				
				
			} else {
				// A fresh Thread is needed because a finished Thread cannot be started again; the
				// same StrobeRunner instance is reused.
				thread = new Thread(strobeRunner);
				thread.start();
				
				if (isSound) {
					soundOnFlash(); 
				}
				
			}
			// Toggled after the branch, so the branch above acts on the state from before the tap.
			isOnFlash = !isOnFlash;
			setImageViewSwitch();
			break;
			
		case R.id.imv_sound:
			if (isSound) {
				// The icon shows the state after the toggle below: it shows off_sound when sound
				// was on.
				imv_sound.setImageResource(R.drawable.off_sound);
			} else{
				imv_sound.setImageResource(R.drawable.on_sound);
			}
			isSound = !isSound;
			
			break;
		case R.id.btnScreen:
			if (mode == Mode.FLASH) {
				mode = Mode.SCREEN;
				btnScreen.setTextColor(Color.RED);
				btnScreen.setText(this.getResources().getText(R.string.flashlight));
				screenView.setVisibility(View.VISIBLE);
				imvSwitch.setVisibility(View.GONE);
				// Turn off Flash
				if (isOnFlash) {
					// The strobe is stopped so the camera flash does not run behind the white
					// screen.
					strobeRunner.requestStop = true;
					isOnFlash = !isOnFlash;
					setImageViewSwitch();
				}
				// Turn on Screen
				turnOnScreen();
			} else {
				mode = Mode.FLASH;
				btnScreen.setTextColor(Color.WHITE);
				screenView.setVisibility(View.GONE);
				imvSwitch.setVisibility(View.VISIBLE);
				btnScreen.setText(this.getResources().getText(R.string.screenlight));
				// Turn off screen
				turnOffScreen();
			}
			break;
		}
	}
	
	private void turnOnScreen() {
		// set the new brightness

		float brightness = 1.0f;
		// apply attribute changes to this window
		WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
		// 1.0 is full brightness for this window only; the system setting is not changed.
		layoutpars.screenBrightness = brightness;
		getWindow().setAttributes(layoutpars);
	}

	private void turnOffScreen() {
		// set the old brightness (system value 0-255, window value 0-1, negative means system default)
		int curBrightnessValue = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);

		WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
		// The system value is scaled into the window's 0 to 1 range: a stored 128 becomes 128 /
		// 255 ≈ 0.50, and a missing setting stays at -1.
		layoutpars.screenBrightness = curBrightnessValue < 0 ? curBrightnessValue : curBrightnessValue / 255f;
		getWindow().setAttributes(layoutpars);
	}


	@Override
	protected void onDestroy() {
		// Stops the strobe when the activity is destroyed; the thread is not joined, so it may
		// outlive this call briefly.
		strobeRunner.requestStop = true;
		Log.d("NEXTS", "onDestroy");
		super.onDestroy();
	}

	private enum Mode {
		FLASH, SCREEN
	}
	
	@Override
	public void onBackPressed() {
		
		 // Until the user has pressed "rate now", every back press opens the rate dialog. After
		 // that, the first press shows a toast and the second exits; isExit is never reset.
		 if (prefs.getBoolean("dontshowagain", false)) {
             if (isExit) { 
                 super.onBackPressed();
             } else { 
            	 isExit = true;
             	Toast.makeText(this, this.getString(R.string.exit), Toast.LENGTH_SHORT).show();
             }
       } else {
    	   showRateDialog();
       }
    	 
	}
	
	private void showRateDialog () { 
		try {
			// This Dialog is replaced by the builder's dialog a few lines down; only that one is
			// shown.
			Dialog dialog = new Dialog(this);
	        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
	        View dialogView = inflater.inflate(R.layout.dialog_rate, null);
	        
	        btnRateNow = dialogView.findViewById(R.id.btnRateNow);
	        btnLater = dialogView.findViewById(R.id.btnLater);
	        
	        builder.setView(dialogView);
	        dialog = builder.create();
	        
	        // Not cancelable, so back or an outside tap cannot dismiss it; both buttons end by
	        // finishing the activity.
	        dialog.setCancelable(false);
		
	        
	        btnRateNow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Saved before leaving, so later back presses skip the dialog; "later" saves
					// nothing, so the dialog returns next time.
					editor.putBoolean("dontshowagain", true);
				    editor.commit();
					final String appPackageName = mContext.getPackageName();
				    try {
				        // Tries the store app's market URI first and falls back to the web store
				        // page if no app handles it.
				        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				                .parse("market://details?id=" + appPackageName)));
				    } catch (ActivityNotFoundException anfe) {
				    	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				                .parse("http://play.google.com/store/apps/details?id="
				                        + appPackageName)));
				    }
					finish();
					
				}
			});
	        
	        btnLater.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});

	        dialog.show();
	        
		} catch (Exception e) {
			e.printStackTrace();
			NextsHandlerException.handleException(mContext, e);
		} 
	}
	
	
	 /**
     * Send app info
     */
	private void sendAppInfo () {
		// Report fields come from AssetsLoader, the package manager and the referrer saved by
		// InstallRefReceiver; if the version code lookup fails, that field is simply left unset.
		AppInfo appInfo = new AppInfo ();
    	
    	// Device properties
    	DeviceProperties deviceProperties = AssetsLoader.getInstance(this).getDeviceProperties();
    	appInfo.setDeviceProperties(deviceProperties);
    	
    	// App Id
    	long appId  = AssetsLoader.getInstance(getApplicationContext()).getAppId ();
    	appInfo.setAppId(appId);
    	
    	// App type
    	String appType = AssetsLoader.getInstance(getApplicationContext()).getType();
    	appInfo.setAppType(appType);
    	
    	// Package name
    	appInfo.setPackageName(getPackageName());
    	try {
    		int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    		appInfo.setVersionCode(versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	String refer = ReferUtils.get(this);
    	appInfo.setRefer(refer);
    	String data = NextJsonUtil.toJsonString(appInfo);
    	Log.d("NEXTS", "data " + data);
    	// The whole JSON document travels as one query parameter named "app_info" on a GET
    	// request.
    	RequestParams params = new RequestParams("app_info", data);
    	RequestUtil.doGet(AppConstants.URL_SERVICE_APPINFO, params, new AsyncHttpResponseHandler() {
			// Both callbacks are empty, so the server's reply and any network failure are ignored.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
    	
	}
	public void createNotification(){
		Intent intent = new Intent(this,MainActivity.class);

		// The request code is the current time in milliseconds cast to int, which truncates it, so
		// each call likely gets a different code; the intent reopens this activity.
		PendingIntent pendingIntent = PendingIntent.getActivity
		(this, (int)System.currentTimeMillis(), intent, 0);

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_notication);
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.mipmap.ic_launcher)
				;
		mBuilder.setContent(contentView);
		
		Notification notification = mBuilder.build();
		
		notification.contentIntent = pendingIntent;
		// The notification body and the custom btnStart button both fire the same pending intent.
		contentView.setOnClickPendingIntent(R.id.btnStart, pendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(0, notification);

		}

	public void soundOnFlash(){
		MediaPlayer mp = MediaPlayer.create(this, R.raw.on);
        // Each tap creates its own player, which releases itself when playback ends so players do
        // not pile up.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
	}
	public void soundOffFlash(){
		MediaPlayer mp = MediaPlayer.create(this, R.raw.off);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
	}
}
