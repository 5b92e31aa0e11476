/*
 * Runs a search for the BP monitor with no device in range and waits out its time limit. The test
 * checks the progress text, then the not-found toast, the closed dialog, that nothing is
 * connected, and that no MAC is stored.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.widget.NibpItemView;
import com.elnevan.patient.widget.dialog.BluetoothManagerDialog;

import org.junit.Test;

/** With no device in range the search ends after its time with a message, storing nothing. */
public class DeviceNotFoundTest extends AppTestBase {
    @Test
    public void aDeviceNotFoundEndsTheSearchWithAMessage() throws Exception {
        storeUser("13800000001", "secret1");
        launch();
        click(view(NibpItemView.class));
        // The connect-timeout start time becomes nonzero once the search has begun, so the
        // progress dialog can be read after that.
        waitFor("the search", () -> BluetoothCreateManager.getManager().getTaskByName("TKBP-H01")
                .getConnectTimeOutStartTime() != 0);
        assertEquals("Connecting to the device…", ((TextView) BluetoothManagerDialog.getDialog()
                .findViewById(R.id.progress_text)).getText().toString());
        // Advances the looper clock by 61 s, past the search's time limit, which ends the search.
        idle(61000);
        assertEquals("BP monitor: not found. Is it switched on?", toast());
        assertNull(BluetoothManagerDialog.getDialog());
        assertFalse(BluetoothCreateManager.getManager().isBluetoothConnected("TKBP-H01"));
        // No MAC is saved under the model key when nothing was found.
        assertNull(DfthMonitorApplication.getDefaultPreferences().getString("TKBP-H01", null));
    }
}
