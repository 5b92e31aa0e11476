/*
 * Drives one whole single-lead measurement against the simulated recorder set to 110 bpm and
 * checks each stage: the live rate, the wave freezing and resuming with the pause button, the
 * result screen's report, heart cells and evaluation, and the one stored ecg row with its sample
 * file and sport log. The row checks compare database values with the texts that cells reads from
 * the result panels, so screen and storage must agree.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;
import com.elrinex.tkecg.fragment.ResultFragment;
import com.elrinex.tkecg.widget.BpmLinearLayout;
import com.elrinex.tkecg.widget.UnionView;
import com.elrinex.tkecg.widget.WaveView;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * A single-lead ECG measured with the TKECG_H01 from the home cell: the live rate, pause, its
 * result with the heart index, and the stored record with its samples and sport log.
 */
public class SingleECGTest extends SingleECGTestBase {
    @Test
    public void measurementAtASetRateShowsItsHeartRateAndHeartIndexAndIsStored() throws Exception {
        startMeasuring(110);
        pass(6000);
        BpmLinearLayout bpm = view(BpmLinearLayout.class);
        TextSwitcher rate = bpm.findViewById(R.id.bpm);
        // the rate text switcher's last text (its views take turns)
        String live = ((TextView) rate.getChildAt(0)).getText() + "|" + ((TextView) rate.getChildAt(1)).getText();
        // The pattern accepts 108 to 112 as a whole number in either child's text, the set rate
        // give or take 2; the word boundaries stop a longer number such as 1100 from matching.
        assertTrue("live rate " + live, live.matches(".*\\b1(0[89]|1[012])\\b.*"));

        clickId(R.id.ecg_pause);
        assertTrue(view(WaveView.class).isFrozen());
        pass(1600);
        clickId(R.id.ecg_pause);
        assertFalse(view(WaveView.class).isFrozen());

        pass(22000);
        clickId(R.id.ecg_stop);
        waitFor("the result", () -> screen() == ResultFragment.class);
        assertFalse(recorder.isMeasuring());

        assertEquals(string(R.string.service_report) + "Sinus tachycardia", text(R.id.result_report));
        String[] heart = cells(R.id.heart);
        for (String cell : heart) {
            // Each cell holds a label, a newline and a number, as in "Average (bpm)\n110"; the
            // part after the newline is parsed and must lie within 2 of 110.
            int shown = Integer.parseInt(cell.substring(cell.indexOf('\n') + 1));
            assertTrue(cell, Math.abs(shown - 110) <= 2);
        }
        assertEquals(string(R.string.ecg_eval) + string(R.string.ecg_measure_good2), text(R.id.result_eval));

        try (Cursor row = DataBaseImpl.getDatabase().getDb().rawQuery(
                "select ecg_index, pulse_rate, aver_pulse, beat_count, data_file from ecg", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // tachycardia: 100 for the disease, a little for the fast maximum and average rates
            int index = row.getInt(0);
            assertTrue("index " + index, index > 1850 && index < 1900);
            assertTrue(Math.abs(row.getInt(1) - 110) <= 2);
            // The third heart cell is the average, so its text must be the label plus aver_pulse
            // exactly.
            assertEquals(heart[2], "Average (bpm)\n" + row.getInt(2));
            assertEquals(cells(R.id.other)[1], "Beats\n" + row.getInt(3));
            File samples = new File(row.getString(4));
            // The length is read as 100 bytes ahead of two-byte samples at 250 a second: 15100
            // bytes give (15100 - 100) / 2 / 250 = 30 seconds, with integer division rounding
            // down.
            int seconds = (int) ((samples.length() - 100) / 2 / 250);
            assertTrue("seconds " + seconds, seconds >= 27 && seconds <= 33);
            assertEquals(cells(R.id.other)[0], "Duration\n00:" + seconds);
            assertSportStill(new File(samples.getPath().replace(".ecg", ".sport")), seconds);
        }
    }

    /** The sport log: two readings a frame (five frames a second), each with the status "peaceful". */
    private static void assertSportStill(File sport, int seconds) throws Exception {
        // Reads the log as 8-byte records; the big-endian short at offset 6 of each must be 0. For
        // 30 seconds 300 records are expected and 280 to 320 pass, and a trailing part record
        // under 8 bytes is dropped by the division.
        try (RandomAccessFile log = new RandomAccessFile(sport, "r")) {
            long records = log.length() / 8;
            assertTrue("records " + records, Math.abs(records - seconds * 10) <= 20);
            for (long i = 0; i < records; i++) {
                log.seek(i * 8 + 6);
                assertEquals(0, log.readShort());
            }
        }
    }

    /**
     * Takes the UnionView's first child as a row of TextViews, so an index names a fixed cell
     * position.
     */
    private String[] cells(int id) {
        ViewGroup row = (ViewGroup) ((UnionView) activity.findViewById(id)).getChildAt(0);
        String[] texts = new String[row.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) row.getChildAt(i)).getText().toString();
        }
        return texts;
    }
}
