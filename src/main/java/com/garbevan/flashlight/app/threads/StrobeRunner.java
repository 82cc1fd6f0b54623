/*
 * Blinks the camera torch by switching the flash mode between torch and off, sleeping in between,
 * until requestStop is set. Other threads change delayOn, delayOff and requestStop while run is
 * looping, which is why those fields are volatile and are re-read on each pass. The camera is
 * opened, used and released inside one block synchronized on the instance. A failure to open the
 * camera is reported through NextsHandlerException.
 */
package com.garbevan.flashlight.app.threads;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;

import com.garbevan.flashlight.app.utils.NextsHandlerException;

/**
 * Strobe (rapid on/off) camera torch flash
 */
public class StrobeRunner implements Runnable {

    /**
     * Created by the first getInstance call; later calls return the same object and ignore the
     * context they pass.
     */
    private static StrobeRunner instance;
    public volatile boolean requestStop = false;
    public volatile boolean isRunning = false;

    // ms delays
    public volatile double delayOn = 40;
    /**
     * A value of zero or below skips the off phase. With these defaults each pass only re-applies
     * torch mode and sleeps 40 ms, so the light stays on steadily. Setting delayOff to 60 gives a
     * cycle of 40 ms on and 60 ms off.
     */
    public volatile double delayOff = -100;
    /**
     * Stays empty unless a camera call inside the loop fails; the loop then fills it and stops.
     */
    public volatile String errorMessage = "";
    private Context mContext;


    public static StrobeRunner getInstance(Context context) {
        if (null == instance) {
            instance = new StrobeRunner(context);
        }
        return instance;
    }


    public StrobeRunner(Context context) {
        this.mContext = context;

    }

    @Override
    public void run() {
        // This run cancels an earlier stop request: a thread still in its loop carries on, and one
        // still stopping is waited for, so only one thread holds the camera.
        requestStop = false;
        synchronized (this) {
            if (isRunning) return;
            isRunning = true;
            Camera cam = null;
            try {
                cam = Camera.open();
            } catch (Exception ex) {
                try {
                    NextsHandlerException.handleException(mContext, ex);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
                ex.printStackTrace();
            }
            if (cam == null) {
                isRunning = false;
                return;
            }
            // Two separate parameter sets are prepared once, so each flip only applies a
            // ready-made set.
            Parameters pon = cam.getParameters();
            Parameters poff = cam.getParameters();
            pon.setFlashMode(Parameters.FLASH_MODE_TORCH);
            poff.setFlashMode(Parameters.FLASH_MODE_OFF);
            while (!requestStop) {
                try {
                    if (delayOn > 0) {
                        cam.setParameters(pon);
                        cam.startPreview();
                        // Math.round on a double yields a long, which is what Thread.sleep takes.
                        Thread.sleep(Math.round(delayOn));
                    }
                    if (delayOff > 0) {
                        cam.stopPreview();
                        cam.setParameters(poff);
                        Thread.sleep(Math.round(delayOff));
                    }
                } catch (InterruptedException ex) {
                    // An interrupt does not end the strobe; only requestStop or a camera error
                    // leaves the loop.
                    Log.d("NEXTS", "InterruptedException " + ex.toString());
                } catch (RuntimeException e) {
                    // Any runtime failure from the camera ends the loop instead of retrying,
                    // because requestStop is set here.
                    requestStop = true;
                    errorMessage = "Error setting camera flash status. Your device may be unsupported.";
                    Log.d("NEXTS", "Exception " + errorMessage);
                }
            }
            Log.d("NEXTS", "requestStop2 " + requestStop);
            try {
                // The torch is switched off before release. A failure here is only logged, so the
                // release below still runs.
                cam.stopPreview();
                poff.setFlashMode(Parameters.FLASH_MODE_OFF);
                cam.setParameters(poff);
            } catch (RuntimeException e) {
                Log.d("NEXTS", "Exception turning the torch off " + e.toString());
            }
            cam.release();
            isRunning = false;
        }
    }

}
