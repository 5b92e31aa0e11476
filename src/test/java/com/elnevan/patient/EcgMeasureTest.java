package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.fragment.MeasureResultFragment;

import org.junit.Test;

import java.io.File;

import devices.Tkecg70;

/** Measuring with the 12-lead recorder, the live rate, the result screen and the stored record. */
public class EcgMeasureTest extends EcgTestBase {
    @Test
    public void measuresAtTheRecordersRateShowsTheResultAndStoresTheRecord() throws Exception {
        // Recorder beating at 72 bpm.
        Tkecg70 recorder = openEcgScreen(72, true);
        assertEquals(ECGViewFragment.class, screen());

        startStop();
        waitFor("the recorder sampling", recorder::isSampling);
        // Allows ±3 bpm between the recorder's rate and the shown one.
        waitFor("the live rate", () -> Math.abs(shownNumber("^bpm") - 72) <= 3);
        // 4 s of sampling gives more than 2 s of samples and at least two beats to check below.
        Thread.sleep(4000);
        startStop();
        waitFor("the result", () -> screen() == MeasureResultFragment.class);
        assertTrue(!recorder.isSampling());
        String result = shownText("heart rate");
        int rate = Integer.parseInt(result.replaceAll(".*heart rate (\\d+) bpm.*", "$1"));
        assertTrue(result, Math.abs(rate - 72) <= 3);
        // a normal rhythm: the health tips are shown below it
        assertTrue(result.endsWith("no abnormal rhythm found"));
        assertTrue(shownText("^Your ECG shows no abnormal rhythm") != null);

        try (Cursor row = DataBaseImpl.getDatabase().getDb().rawQuery(
                "select lines, data_file, result_file, measure_time, end_time from ecg", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(12, row.getInt(0));
            // a 100-byte header, then 12 leads of 2-byte samples at 250 Hz (at least 2 s of them)
            long samples = new File(row.getString(1)).length() - 100;
            // One sample instant is 12 leads × 2 bytes = 24 bytes.
            assertEquals(0, samples % 24);
            // 2 s × 250 Hz × 24 bytes = 12000 bytes.
            assertTrue(samples > 2 * 250 * 24);
            // 40 bytes a beat
            long beats = new File(row.getString(2)).length();
            assertEquals(0, beats % 40);
            // At least two beats, i.e. 80 bytes.
            assertTrue(beats >= 2 * 40);
            // The stored end time is later than the measure time.
            assertTrue(row.getLong(4) > row.getLong(3));
        }
    }
}
