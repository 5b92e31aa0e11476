/*
 * Holds a single manager created by init from the home activity, and creating it starts the ad
 * background service. getManager returns null until init has run.
 */
package com.elnevan.patient.notification;

import com.elnevan.patient.activity.HomeActivity;

public class AdManager {

    public static final String AD_LIST_TIME_KEY = "ad_list_time_key";

    private static AdManager sManager;

    private AdService mService;
    
    private HomeActivity mActivity;

    private AdManager(HomeActivity homeActivity) {
        mActivity = homeActivity;
        AdService.startService(mActivity);
    }

    public static void init(HomeActivity mHomeActivity) {
        sManager = new AdManager(mHomeActivity);
    }

    public static AdManager getManager() {
        return sManager;
    }
}
