/*
 * Checks the full life of one scanned connection to the BP monitor. Opening the measure screen
 * enables Bluetooth, connects the switched-on monitor and stores its MAC under the model name.
 * Battery and shut-down reports from the device become toasts. A confirmed long press on the
 * title's Bluetooth icon then clears the stored MAC from both the preferences and the connection
 * task.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.widget.NibpItemView;
import com.elnevan.patient.widget.TkbpTitleView;
import com.elnevan.patient.widget.dialog.BluetoothManagerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import devices.TkbpH01;

/**
 * A measure screen switches Bluetooth on, finds the device by scan and connects it, storing its
 * MAC; the device's battery and shut-down reports show; a long press on the title's Bluetooth icon
 * forgets the MAC.
 */
public class DeviceScanTest extends AppTestBase {
    @Test
    public void measureScreenSwitchesBluetoothOnFindsTheMonitorByScanAndShowsItsBatteryAndShutDown()
            throws Exception {
        storeUser("13800000001", "secret1");
        TkbpH01 monitor = new TkbpH01("TKBPH01-0001", "00:15:83:30:00:01");
        monitor.switchOn();
        launch();
        // Bluetooth starts off, so finding it enabled later shows the measure screen switched it
        // on.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        click(view(NibpItemView.class));
        assertEquals(NibpMeasureFragment.class, screen());

        waitFor("the monitor connected", () -> BluetoothCreateManager.getManager().isBluetoothConnected("TKBP-H01"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The MAC is stored under the model key "TKBP-H01", not under the device's advertised
        // name.
        assertEquals("00:15:83:30:00:01", DfthMonitorApplication.getDefaultPreferences().getString("TKBP-H01", null));
        // Once connected, the connecting dialog is either gone or no longer showing.
        assertFalse(BluetoothManagerDialog.getDialog() != null && BluetoothManagerDialog.getDialog().isShowing());
        // A battery report of level 2 shows as a low-battery toast.
        monitor.battery(2);
        waitFor("the battery shown", () -> "BP monitor: battery low".equals(toast()));
        // After the device shuts down, the app toasts the disconnection and no longer counts it as
        // connected.
        monitor.shutDown();
        waitFor("the shut-down shown", () -> "BP monitor: disconnected".equals(toast()));
        assertFalse(BluetoothCreateManager.getManager().isBluetoothConnected("TKBP-H01"));

        // The long press opens a confirm dialog, and its OK clears the preference and the task's
        // MAC together.
        view(TkbpTitleView.class).findViewById(R.id.title_image).performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.add_address_ok));
        assertNull(DfthMonitorApplication.getDefaultPreferences().getString("TKBP-H01", null));
        assertNull(BluetoothCreateManager.getManager().getTaskByName("TKBP-H01").getMacAddress());
    }
}
