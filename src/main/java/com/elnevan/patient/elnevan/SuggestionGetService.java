/*
 * Started service that, from onCreate until onDestroy, runs two worker threads, each looping on a
 * 1000 ms sleep. The type-0 thread only logs, while the type-2 thread sends task 42 through
 * SendTaskManager on every pass. onBind returns null, so the service is driven only through the
 * startService and stopService helpers.
 */
package com.elnevan.patient.elnevan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elnevan.patient.connect.SendTaskManager;

/**
 * Keeps two polling threads alive while mRunner is true; mRunner is set false in onDestroy, so they
 * end when the service is destroyed.
 */
public class SuggestionGetService extends Service {
    private static final String TAG = "SuggestionGetService";
    /**
     * Volatile so the workers see the write in onDestroy; they check it only between sleeps, so
     * each may run one more pass after destruction.
     */
    private volatile boolean mRunner = false;
    private static final int ADVICE_LIST_TIME = 1000;
    private static final int CURRENT_ADVICE_TIME = 1000;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before start() so each loop's first check passes.
        mRunner = true;
        start();
    }

    public static void startService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SuggestionGetService.class);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SuggestionGetService.class);
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        mRunner = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The threads are not stored anywhere; they end only when mRunner turns false.
     */
    private void start() {
        new Thread(new SuggestionRunnable(0, ADVICE_LIST_TIME)).start();
        new Thread(new SuggestionRunnable(2, CURRENT_ADVICE_TIME)).start();
    }

    private final class SuggestionRunnable implements Runnable {
        private final int mType;
        private final int mWaitTime;

        public SuggestionRunnable(int type, int waitTime) {
            mType = type;
            mWaitTime = waitTime;
        }

        @Override
        public void run() {
            while (mRunner) {
                try {
                    // An interrupted sleep is logged and the pass continues, so interruption does
                    // not end the loop.
                    Thread.sleep(mWaitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mType == 0) {
                    Log.e(TAG,"开始请求医嘱列表");
                } else {
                    Log.e(TAG,"开始请求当前医嘱");
                    SendTaskManager.getInstance(null).sendTask(42, null);
                }
            }
        }
    }
}
