/*
 * Passes a requested orientation constant straight to the activity, which applies it.
 */
package com.elnevan.patient.api;

import android.app.Activity;

public class ScreenUtils {

    /***
     * 屏幕旋转控制
     *
     * @param activity
     */
    public static void setOrientation(Activity activity, int screenOrientation) {
        activity.setRequestedOrientation(screenOrientation);
    }
}
