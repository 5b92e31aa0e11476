/*
 * Runs as an Android service that, once created, starts two background loops polling every five
 * minutes. One loop requests the ad list changed since a stored time. The other alternately
 * requests two kinds of image loads. Both loops share a running flag that stop clears, and binding
 * returns a local binder that hands in-process callers the service instance.
 */
package com.elnevan.patient.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.SendTaskManager;

public class AdService extends Service {

    /**
     * Gives bound callers in the same process direct access to this service object.
     */
    final class LocalBinder extends Binder {
        public AdService getService(){
            return AdService.this;
        }
    }
    
    private static final String TAG = "AdService"; 
 
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int REFRESH_TIME = 5 * 60 * 1000;
    
    private static final int BITMAP_TIME = 5 * 60 * 1000;
    
    public static final String NOTIFY_CHANGE_KEY = "notify_change_key";
    
    private final LocalBinder mBinder = new LocalBinder();
    
    /**
     * Set in onCreate before the loops start and cleared by stop; each loop checks it once per
     * cycle.
     */
    private boolean mRunner = false;
    
    private SharedPreferences mPrefs;

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        mRunner = true;
        mPrefs = DfthMonitorApplication.getDefaultPreferences();
        start();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Starts the service by explicit class. onCreate runs only once per live service instance, so
     * repeated calls don't start more loop threads.
     */
    public static void startService(Context context){
        Intent intent = new Intent();
        intent.setClass(context, AdService.class);
        context.startService(intent);
    }
    
    public static void stopService(Context context){
    }
    
    private void start(){
        //广告列表刷新，5分钟1次
        new Thread(new AdRunnable(0, REFRESH_TIME)).start();
        //广告图片缓存更新，5分钟1次
        new Thread(new AdRunnable(2, BITMAP_TIME)).start();
    }
    
    /**
     * A loop that is asleep when the flag clears still sends one more request before it sees the
     * flag and exits.
     */
    public void stop(){
        synchronized(AdDataCache.getCache()){
            AdDataCache.getCache().notifyAll();
        }
        mRunner = false;
    }

    @Override
    public void onDestroy() {
        stop();
        DfthMonitorApplication.getInstance().addListener(null);
        super.onDestroy();
    }
    
    private final class AdRunnable implements Runnable {
        
        private final int mType;//0:广告列表刷新 其他:更新广告图片缓存
        
        private final int mWaitTime;
        
        private int mCount = 0;

        public AdRunnable(int type, int waitTime){
            this.mType = type;
            this.mWaitTime = waitTime;
        }
        
        @Override
        public void run() {
            // Each cycle sleeps first, so the first request goes out one full wait after start; an
            // interrupt only cuts the sleep short and the request still follows.
            while (mRunner) {
                try {
                    Thread.sleep(this.mWaitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(this.mType == 0){
                    Log.e(TAG, "开始请求0");
                    // Sends task 28 with the last ad-list time stored in preferences, or 0 when
                    // none is stored.
                    long time = mPrefs.getLong(AdManager.AD_LIST_TIME_KEY, 0);
                    SendTaskManager.getInstance(null).sendTask(28, time);
                }else{
                    Log.e(TAG, "开始请求1");
                    // Alternates the load type each cycle: mCount 0 sends 4 and becomes 1, then 1
                    // sends 5 and wraps back to 0.
                    int loadType = mCount == 0 ? 4:5;
                    SendTaskManager.getInstance(null).sendTask(39, loadType);
                    mCount++;
                    mCount %= 2;
                }
            }
        }

    }

}
