/*
 * Opens the replay of a stored 12-lead record and checks the seek bar against the record's length.
 * The record is made in the database, opened from the history row's "look" button, and its replay
 * view is read. Each seek-bar move is checked by drawing the wave view and reading the time it
 * shows. Back then returns to the history.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.ECGHistoryFragment;
import com.elnevan.patient.fragment.ECGProgramFragment;
import com.elnevan.patient.measure.ecg.ECGPlayBackView;
import com.elnevan.patient.widget.ECGHistoryItemView;
import com.elnevan.patient.widget.measure.ECGMeasureView;

import org.junit.Test;

/**
 * A 12-lead record's "look" replays its file (ECGLocal, ReplayAppSetup, FileAcquisition,
 * ECGPlayBackView); the seek bar spans the record and moving it pages the wave to that time.
 */
public class Ecg12ReplayTest extends AppTestBase {
    @Test
    public void twelveLeadRecordReplaysAndPages() {
        storeUser("13800000016", "secret16");
        launch();
        // The 60-second record starts an hour before now, so it already exists when the history
        // cell is clicked.
        EcgRecords.twelveLead(System.currentTimeMillis() - 3600 * 1000L, 60, false);
        click(view(ECGHistoryItemView.class));
        clickId(R.id.ecg_history_look);
        assertEquals(ECGProgramFragment.class, screen());

        ECGPlayBackView playBack = view(ECGPlayBackView.class);
        SeekBar seekBar = (SeekBar) playBack.findViewById(R.id.seek_bar);
        // 60 s × 250 Hz = 15000 samples, less one 750-sample (3 s) screen, gives a maximum of
        // 14250. The last position then still fills one screen.
        assertEquals("the bar spans 60 s at 250 Hz less one 750-sample screen", 60 * 250 - 750, seekBar.getMax());
        assertEquals("00:00:00", shownTime(playBack));
        // 5000 samples at 250 Hz is 20 s, so the view shows 00:00:20.
        seekBar.setProgress(5000);
        idle(100);
        assertEquals("00:00:20", shownTime(playBack));
        // The maximum of 14250 samples is 57 s, which is the start of the last full screen.
        seekBar.setProgress(seekBar.getMax());
        idle(100);
        assertEquals("00:00:57", shownTime(playBack));

        clickId(R.id.title_back);
        assertEquals(ECGHistoryFragment.class, screen());
    }

    /** The record time the wave view shows, after it has drawn (its first draw only sizes it). */
    private static String shownTime(ECGPlayBackView playBack) {
        ECGMeasureView measure = (ECGMeasureView) playBack.findViewById(R.id.ecg_measure_back);
        Bitmap bitmap = Bitmap.createBitmap(measure.getWidth(), measure.getHeight(), Bitmap.Config.ARGB_8888);
        measure.draw(new Canvas(bitmap));
        measure.draw(new Canvas(bitmap));
        // The idle lets the time update posted by the draw reach the TextView.
        idle(100);
        TextView time = findTime(measure);
        assertNotNull("no record time shown", time);
        // The regex keeps only the hh:mm:ss part of the text, so any label around it is dropped.
        return time.getText().toString().replaceAll(".*(\\d\\d:\\d\\d:\\d\\d).*", "$1");
    }

    /**
     * Searches the view tree depth-first and returns the first TextView whose text contains an
     * hh:mm:ss time, or null if there is none.
     */
    private static TextView findTime(View v) {
        if (v instanceof TextView && ((TextView) v).getText().toString().matches(".*\\d\\d:\\d\\d:\\d\\d.*")) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findTime(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
