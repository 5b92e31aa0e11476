package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elrinex.tkecg.fragment.ResultFragment;

import org.junit.Test;

/**
 * Checks of the single-lead measurement: the recorder lost while measuring ends the measurement with the result of what it
 * recorded, and a measurement under half a minute is judged too short.
 */
public class SingleECGChecksTest extends SingleECGTestBase {
    @Test
    public void recorderLostAfterEightSecondsGivesATooShortResult() throws Exception {
        startMeasuring(72);
        // Eight seconds is under the 30-second minimum, so the evaluation is the too-short text.
        pass(8000);
        recorder.switchOff();
        waitFor("the result", () -> screen() == ResultFragment.class);
        assertEquals(DeviceStatus.DISCONNECTED, BluetoothCreateManager.getManager().getDeviceStatus());
        // The report still comes from what was recorded: a steady 72 bpm reads as normal sinus
        // rhythm.
        assertEquals(string(R.string.service_report) + "Normal sinus rhythm", text(R.id.result_report));
        assertEquals(string(R.string.ecg_eval) + string(R.string.ecg_measure_less_30), text(R.id.result_eval));
        try (Cursor rows = DataBaseImpl.getDatabase().getDb().rawQuery("select pulse_rate from ecg", null)) {
            // The short measurement is stored anyway, as exactly one row.
            assertEquals(1, rows.getCount());
        }
    }
}
