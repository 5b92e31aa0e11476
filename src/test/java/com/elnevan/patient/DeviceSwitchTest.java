/*
 * Checks that only one device stays connected at a time. With both devices in range, the BP
 * monitor is connected first. Opening the ECG screen then shows a question naming the connected
 * device, and confirming it disconnects the monitor, connects the recorder and stores the
 * recorder's MAC under its own model key.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.widget.ECGItemView;
import com.elnevan.patient.widget.NibpItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import devices.TkbpH01;
import devices.Tkecg70;

/** One device at a time; asking for a second one asks first, then switches. */
public class DeviceSwitchTest extends AppTestBase {
    @Test
    public void askingForASecondDeviceAsksFirstThenSwitches() throws Exception {
        storeUser("13800000001", "secret1");
        TkbpH01 monitor = new TkbpH01("TKBPH01-0001", "00:15:83:30:00:01");
        monitor.switchOn();
        // Both devices are switched on before launch, so the recorder is in range when the switch
        // is asked for.
        Tkecg70 recorder = new Tkecg70("DFTHECG-0002", "00:15:83:70:00:02");
        recorder.switchOn();
        launch();
        click(view(NibpItemView.class));
        waitFor("the monitor connected", () -> BluetoothCreateManager.getManager().isBluetoothConnected("TKBP-H01"));
        // Going back home keeps the monitor connected, which is what makes the ECG cell ask.
        clickId(R.id.title_back);

        click(view(ECGItemView.class));
        assertEquals(ECGViewFragment.class, screen());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("BP monitor is connected. Disconnect it and connect this device?",
                ((TextView) ask.findViewById(R.id.current_task_content)).getText().toString());
        // After OK the recorder connects and the monitor drops. The recorder's MAC is stored under
        // "TKECG-70", apart from the monitor's key.
        click(ask.findViewById(R.id.current_task_ok));
        waitFor("the recorder connected", () -> BluetoothCreateManager.getManager().isBluetoothConnected("TKECG-70"));
        assertFalse(BluetoothCreateManager.getManager().isBluetoothConnected("TKBP-H01"));
        assertEquals("00:15:83:70:00:02", DfthMonitorApplication.getDefaultPreferences().getString("TKECG-70", null));
    }
}
