package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.widget.NibpItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import devices.TkbpH01;

/** J14.1-J14.3: connecting a Bluetooth device, adding one by its barcode, the bound devices. */
public class DevicesTest extends AppTestBase {
    private static final String MONITOR_MAC = "00:15:83:30:00:01";

    @Test
    public void measureScreenFindsTheMonitorByScanStoresItsMacAndShowsItsBattery() throws Exception {
        storeUser("13800000001", "secret1");
        TkbpH01 monitor = new TkbpH01("TKBPH01-0001", MONITOR_MAC);
        monitor.switchOn();
        launch();
        click(view(NibpItemView.class));
        assertEquals(NibpMeasureFragment.class, screen());

        waitFor("the monitor connected", () -> BluetoothCreateManager.getManager().isBluetoothConnected("TKBP-H01"));
        assertEquals(MONITOR_MAC, DfthMonitorApplication.getDefaultPreferences().getString("TKBP-H01", null));
        monitor.battery(2);
        waitFor("the battery shown", () -> "BP monitor: battery low".equals(toast()));
    }

    /** The text of the app's last toast (its own layout). */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        return text.getText().toString();
    }
}
