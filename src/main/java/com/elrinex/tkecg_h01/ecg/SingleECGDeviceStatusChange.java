/*
 * Tracks the connection and measurement state of the "TKECG_H01" device and forwards each change
 * to bound listeners. The constructor subscribes to four HandlerManager events, and notifyView
 * maps each event to a DeviceStatus. It starts acquisition on measure start, and on stop or
 * disconnect it runs EndTask, which ends acquisition and processes the data behind a progress
 * dialog before sending the result event. After any of the four events the current status goes
 * through change to every listener, even when the event named another device.
 */
package com.elrinex.tkecg_h01.ecg;

import android.content.Context;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.api.DeviceStatusChange.MeasureBind;
import com.elnevan.patient.blue.BluetoothAcquisition;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.thread.RunableExecutor;
import com.elnevan.patient.thread.RunableExecutor.PublishListener;
import com.elnevan.patient.thread.ViewRunnable;
import com.elnevan.patient.widget.dialog.BluetoothManagerDialog;

import java.util.ArrayList;
import java.util.List;

public class SingleECGDeviceStatusChange implements MeasureBind, NotifyInterface {

    /**
     * Listeners added through bind, without duplicates or nulls.
     */
    private List<DeviceStatusChange> changes = new ArrayList<DeviceStatusChange>();

    private DeviceStatusChange.DeviceStatus deviceStatus = DeviceStatus.DISCONNECTED;

    public SingleECGDeviceStatusChange() {
        HandlerManager.getManager().addEventListener(this, "bluetooth_conntected");
        HandlerManager.getManager().addEventListener(this, "bluetooth_disconntected");
        HandlerManager.getManager().addEventListener(this, "ecg_measure_start");
        HandlerManager.getManager().addEventListener(this, "ecg_measure_stop");

    }

    @Override
    public void bind(DeviceStatusChange change) {
        if (change != null && !changes.contains(change)) {
            changes.add(change);
        }
    }

    @Override
    public void unBind(DeviceStatusChange change) {
        if (change != null && changes.contains(change)) {
            changes.remove(change);
        }
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * The enhanced for uses the list's iterator, so calling bind or unBind from inside a listener
     * callback during this loop would break the iteration.
     */
    public void change(DeviceStatus deviceStatus) {
        for (DeviceStatusChange change : changes) {
            if (change != null) {
                change.change(deviceStatus);
            }
        }
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        String event_name = event.getEventName();
        // The event data is cast to a String device name; only "TKECG_H01" changes the status, but
        // the broadcast at the end still runs.
        if (event_name.equals("bluetooth_conntected")) {
            String deviceName = (String) event.getData();
            if (deviceName.equals("TKECG_H01")) {
                deviceStatus = DeviceStatus.CONNECTED;
            }
        } else if (event_name.equals("bluetooth_disconntected")) {
            String deviceName = (String) event.getData();
            if (deviceName.equals("TKECG_H01")) {
                // The end task runs only while an acquisition object still exists for the device,
                // so data gathered before the link dropped is still closed out.
                if (BluetoothCreateManager.getManager().getAcquisition("TKECG_H01") != null) {
                    EndTask task = new EndTask();
                    new RunableExecutor(task).executor(task);
                }
                deviceStatus = DeviceStatus.DISCONNECTED;
            }
        } else if (event_name.equals("ecg_measure_start")) {
            // The status is set before the acquisition lookup, so listeners see START even when no
            // acquisition exists.
            deviceStatus = DeviceStatus.START;
            BluetoothAcquisition a = BluetoothCreateManager.getManager().getAcquisition("TKECG_H01");
            if (a != null) {
                a.start_ecg_acq();
            }
        } else if (event_name.equals("ecg_measure_stop")) {
            deviceStatus = DeviceStatus.STOP;
            BluetoothAcquisition a = BluetoothCreateManager.getManager().getAcquisition("TKECG_H01");
            if (a != null) {
                EndTask task = new EndTask();
                new RunableExecutor(task).executor(task);
            }
        }

        change(deviceStatus);
        return false;
    }

    /**
     * Serves RunableExecutor as both the task and its publish listener: progress 0 opens the
     * calc_ecg_end dialog, any other value closes it, and endProgress treats its argument as
     * ECGData.
     */
    private class EndTask extends ViewRunnable implements PublishListener {
        @Override
        public void run() {
            BluetoothAcquisition a = BluetoothCreateManager.getManager().getAcquisition("TKECG_H01");
            // Without acquired data there is nothing to end, so end(null) runs and the dialog is
            // never opened.
            if (a != null && a.getData() != null) {
                long connect_time = System.currentTimeMillis();
                publishProgress(0);
                ECGData data = (ECGData) a.end_ecg_acq();
                if (data != null) {
                    data.processEndTask();
                }
                long time = System.currentTimeMillis() - connect_time;

                // 提示框至少显示1秒
                try {
                    // Pads the dialog to about one second: if ending and processing took 300 ms,
                    // it sleeps about 700 ms more before the close.
                    if (time < 1000)
                        Thread.sleep(1000 - (System.currentTimeMillis() - connect_time));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(100);
                end(data);
            } else {
                end(null);
            }
        }

        @Override
        public void onProgress(int values) {
            Context context = BluetoothManager.getDefalutManager().getContext();
            if (values == 0) {
                BluetoothManagerDialog.openDialog(context, DfthMonitorApplication.getStringRes(R.string.calc_ecg_end), true);
            } else {
                BluetoothManagerDialog.closeDialog();
            }
        }

        @Override
        public void endProgress(Object t) {
            // A null argument sends nothing; this covers both the no-data path and a null
            // end_ecg_acq result.
            if (t != null) {
                ECGData data = (ECGData) t;
                data.sendResultEvent();
            }
        }

    }

    @Override
    public void stop() {
        // Only the listener list is emptied; the event subscriptions made in the constructor stay
        // in place.
        changes.clear();
    }

}
