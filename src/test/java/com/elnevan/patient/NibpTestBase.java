package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.TextView;

import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.widget.NibpItemView;
import com.elnevan.patient.widget.measure.nibp.BpActionView;

import java.util.ArrayList;
import java.util.List;

import devices.TkbpH01;

/** Steps of the blood-pressure tests: the measure screen with the TKBP-H01 connected. */
public abstract class NibpTestBase extends AppTestBase {
    protected static final String ACCOUNT = "13800000007";
    protected TkbpH01 monitor;

    /** Logs the account in, switches the monitor on and opens the measure screen from Home. */
    protected void openMeasureScreen() throws Exception {
        storeUser(ACCOUNT, "secret7");
        monitor = new TkbpH01("TKBPH01-0007", "00:15:83:30:00:07");
        monitor.switchOn();
        launch();
        click(view(NibpItemView.class));
        assertEquals(NibpMeasureFragment.class, screen());
        waitFor("the monitor connected", () -> status() == DeviceStatus.CONNECTED);
    }

    /** Presses start and waits for the monitor to measure. */
    protected void start() throws Exception {
        click(view(BpActionView.class));
        waitFor("the measurement started", () -> monitor.isMeasuring() && status() == DeviceStatus.START);
    }

    public static DeviceStatus status() {
        return BluetoothCreateManager.getManager().getTaskByName("TKBP-H01").getDeviceStatus().getDeviceStatus();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of the app's nibp table: systolic, diastolic, pulse, type, post_id. */
    protected static List<List<Integer>> rows() {
        List<List<Integer>> rows = new ArrayList<>();
        try (Cursor c = DataBaseImpl.getDatabase().getDb().rawQuery("select ssy, szy, beat, type, post_id from nibp", null)) {
            while (c.moveToNext()) {
                rows.add(List.of(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4)));
            }
        }
        return rows;
    }
}
