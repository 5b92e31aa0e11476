/*
 * Keeps one static instance, created by init from the home activity, whose construction starts the
 * suggestion-fetching service; getManager returns null until init has run.
 */
package com.elnevan.patient.elnevan;

import com.elnevan.patient.activity.HomeActivity;

/**
 * 医嘱的初始化类,启动建议获取服务
 */
public class SuggestionManager {
    private HomeActivity mActivity;

    private static SuggestionManager mManager;

    public static void init(HomeActivity activity){
        // Each call builds a new instance, so the service is started again on every init.
        mManager = new SuggestionManager(activity);
    }

    public static SuggestionManager getManager(){
        return mManager;
    }

    private SuggestionManager(HomeActivity activity){
        mActivity = activity;
        //启动获取服务器建议的服务
        SuggestionGetService.startService(mActivity);
    }


}
