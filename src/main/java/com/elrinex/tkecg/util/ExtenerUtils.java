/*
 * Holds a helper that vibrates the device for LONG_PRESS_TIME milliseconds.
 */
package com.elrinex.tkecg.util;

import android.content.Context;
import android.os.Vibrator;

public class ExtenerUtils
{
    public static final long LONG_PRESS_TIME = 100;
    
    public static void vibrate(final Context context) {
        ((Vibrator)context.getSystemService("vibrator")).vibrate(LONG_PRESS_TIME);
    }
}
