package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.widget.SingleECGBarItemView;
import com.elrinex.tkecg.fragment.ECGMeasureFragment;

import devices.TkecgH01;

/** Helpers of the single-lead ECG tests: the recorder, starting a measurement, the result's texts. */
abstract class SingleECGTestBase extends AppTestBase {
    protected TkecgH01 recorder;

    /** A user logged in and the recorder at the given heart rate switched on: opens the home cell and starts. */
    protected void startMeasuring(int heartRate) throws Exception {
        storeUser("13800000001", "secret1");
        // heartRate fixes the rate the recorder reports.
        recorder = new TkecgH01("TKECGH01-0001", "00:15:83:40:00:01").heartRate(heartRate);
        recorder.switchOn();
        launch();
        click(view(SingleECGBarItemView.class));
        assertEquals(ECGMeasureFragment.class, screen());
        // The stop button starts a measurement only once the recorder is connected.
        waitFor("the recorder connected", () -> BluetoothCreateManager.getManager().isBluetoothConnected("TKECG_H01"));
        // Before measuring, this same button starts the measurement.
        clickId(R.id.ecg_stop);
        waitFor("the recorder measuring", recorder::isMeasuring);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the given time pass with the main looper running. */
    protected static void pass(long millis) throws InterruptedException {
        // Real time must pass, since the stored record's length is checked against it.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(50);
            // Each round runs the main looper, then sleeps so the loop does not spin.
            Thread.sleep(20);
        }
    }
}
