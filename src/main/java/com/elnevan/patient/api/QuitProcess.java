/*
 * Shuts the app down after the user confirms: quit shows an exit dialog, program_stop stops
 * services and saves caches, and the process ends when an "end_process" event reaches notifyView,
 * which finishes the activity and calls System.exit. When Bluetooth is on and the quit_blue_key
 * preference is set, ending waits for the adapter: a delayed Handler message disables it and the
 * BroadcastReceiver sends "end_process" once the state is off; otherwise the event is sent
 * straight away. The dialog field is shared by the exit dialog and the quitting dialog.
 */
package com.elnevan.patient.api;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BtAutoConnect;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.notification.AdDataCache;
import com.elnevan.patient.question.QuestionDataCache;
import com.elnevan.patient.elnevan.SuggestionCache;

public class QuitProcess implements NotifyInterface {
    private Dialog dialog;
    private Activity activity;
    public static final String QUIT_STATE_KEY = "quit";
    public static final int STATE = 0;

    /**
     * Holds the latest instance; getInstance builds a new QuitProcess on every call, and each
     * construction registers another listener for end_process.
     */
    private static QuitProcess process;

    public static QuitProcess getInstance(Activity activity) {
        process = new QuitProcess(activity);
        return process;
    }

    public QuitProcess(Activity activity) {
        this.activity = activity;
        // This registration is what lets the end_process event reach notifyView; without it the
        // app would not exit after program_stop.
        HandlerManager.getManager().addEventListener(this, "end_process");
    }

    public void quit() {
        dialog = new Dialog(activity, R.style.custom_dialog_style);
        View view = LayoutInflater.from(activity).inflate(R.layout.exit_dialog, null);
        Button ok = (Button) view.findViewById(R.id.exit_dialog_ok);
        int widthPixels = DfthMonitorApplication.getHeight().widthPixels;
        // The minimum width is 90% of the screen width, e.g. 1080 pixels gives 1080 - 108 = 972.
        view.setMinimumWidth(widthPixels - widthPixels / 10);
        Button cancle = (Button) view
                .findViewById(R.id.exit_dialog_cancle);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // If any stop step throws, end_process is still sent so the app exits without
                // waiting on Bluetooth.
                try {
                    program_stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    HandlerManager.getManager().sendEvent(new HandlerEvent("end_process", 0, null));
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The height is 5/12 of the display height in integer math, e.g. 1920 gives 800.
        params.height = activity.getWindowManager().getDefaultDisplay().getHeight() * 5 / 12;
        dialog.setContentView(view, params);
        dialog.show();
    }

    public void program_stop() {
        CrashHandler.getInstance().stop();
        BluetoothCreateManager.getManager().stop();
        DataBaseImpl.getDatabase().close();
        QuestionDataCache.getCache().save();
        AdDataCache.getCache().save();
        SuggestionCache.getCache().save();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        SendTaskManager.getInstance(activity).stop();
        boolean canutoff = DfthMonitorApplication.getDefaultPreferences()
                .getBoolean("quit_blue_key", false);
        // Bluetooth is switched off only when it is on and the preference allows it; otherwise the
        // exit does not wait.
        if (adapter.getState() == BluetoothAdapter.STATE_ON && canutoff) {
            dialog = DialogManager
                    .getQuittingDialog(activity, DfthMonitorApplication.getStringRes(R.string.quitting));
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            // The receiver is registered before the disable is scheduled, so the STATE_OFF
            // broadcast cannot be missed; the disable itself runs 100 ms later on the handler.
            activity.registerReceiver(receiver, filter);
            dialog.show();
            handler.sendEmptyMessageDelayed(STATE, 100);
        } else
            HandlerManager.getManager().sendEvent(new HandlerEvent("end_process", 0, null));
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothAdapter adapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (adapter != null) {
                // Intermediate states such as STATE_TURNING_OFF are ignored; only STATE_OFF
                // unregisters the receiver and ends the process.
                if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    activity.unregisterReceiver(receiver);
                    HandlerManager.getManager().sendEvent(new HandlerEvent("end_process", 0, null));
                }
            }
        }
    };
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built this
     * object; any message, whatever its what value, disables the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭蓝牙，关闭完成后由receiver结束进程
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.disable();
        }
    };

    @Override
    public boolean notifyView(HandlerEvent event) {
        // Runs for each end_process event; System.exit ends the process, so the return statement
        // is not reached in practice.
        BtAutoConnect.stop(activity);
        activity.finish();
        System.exit(0);
        return false;
    }
}
