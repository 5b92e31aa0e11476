/*
 * Runs a Bluetooth LE scan on behalf of a BtAutoConnect service and reports the results as
 * broadcasts. startBleScan schedules stopBleScan for 20 seconds later, starts the scan and sets
 * mStart. Each device seen goes out in a "ble_device_found" intent, and stopping sends
 * "ble_found_finish". The mStart flag gates both the callback and the stop.
 */
package com.elrinex.tkecg_h01.blue;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.elnevan.patient.blue.BtAutoConnect;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleCallBackManager {

    private BtAutoConnect connectServices;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the timed stop runs on
     * that thread. Constructing this class on a thread without a Looper throws.
     */
    private Handler handler = new Handler();

    private boolean mStart =  false;




    public BleCallBackManager(BtAutoConnect services) {
        this.connectServices = services;
    }

    public void startBleScan() {
        // Posts the automatic stop 20 000 ms after the call, before the scan itself begins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               stopBleScan();
            }
        }, 20 * 1000);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.startLeScan(scanCallback);
        // The flag is set only after startLeScan returns. Until then, onLeScan drops any result it
        // receives.
        mStart = true;
    }

    public void stopBleScan() {
        if (!mStart) {
            return;
        }
        // Clearing the flag first makes any further stop call return early and makes onLeScan
        // ignore late results.
        mStart = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.stopLeScan(scanCallback);
        Intent  intent = new Intent("ble_found_finish");
        connectServices.sendBroadcast(intent);

    }


    BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!mStart) {
                return;
            }
            Intent intent = new Intent("ble_device_found");
            // The device travels as a Parcelable extra under BluetoothDevice.EXTRA_DEVICE.
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            connectServices.sendBroadcast(intent);
        }
    };

}
