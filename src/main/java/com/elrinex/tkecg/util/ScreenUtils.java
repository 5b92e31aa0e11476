package com.elrinex.tkecg.util;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * Screen orientation control for the ECG screens: sets the requested orientation, and while an
 * ECG is recorded keeps the last sensor angle so the wave view can lock to the side the device is
 * held in.
 */
public class ScreenUtils extends com.elnevan.patient.api.ScreenUtils {

    private static OrientationEventListener sListener;
    /** Last sensor angle, 0..359 degrees, 0 = upright portrait. */
    private static int sOrientation = 0;

    /**
     * Starts following the device angle; getOrientation returns it from now on.
     */
    public static void enableOrientation(Activity activity) {
        // Any earlier listener is dropped first, so calling this twice leaves only one running.
        disableOrientation(activity);
        // The application context keeps the static listener from holding on to the activity.
        sListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Flat on a table the sensor reports no angle; the last one is kept.
                if (orientation != ORIENTATION_UNKNOWN) {
                    sOrientation = orientation;
                }
            }
        };
        // Without a usable sensor nothing is enabled, and getOrientation keeps returning the last
        // angle, 0 if none was ever seen.
        if (sListener.canDetectOrientation()) {
            sListener.enable();
        }
    }

    /**
     * Stops following the device angle.
     */
    public static void disableOrientation(Activity activity) {
        if (sListener != null) {
            sListener.disable();
            sListener = null;
        }
    }

    /**
     * Last sensor angle in degrees, 0..359.
     */
    public static int getOrientation() {
        return sOrientation;
    }
}
