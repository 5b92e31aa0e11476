/*
 * Checks that the home ECG cell opens the history only once records exist. It first clicks the
 * cell with no records, then stores one 12-lead and one single-lead record. assertRow then checks
 * the first row of the shown list, switching between the two lists, against the record's times,
 * pulse, type, a finding, doctor's comment and upload state.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.ECGHistoryFragment;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.widget.ECGHistoryItemView;
import com.elnevan.patient.widget.history.ECGContentView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The home cell opens the ECG history once records exist; its two lists show the stored
 * single-lead and 12-lead records with their real times, pulse, type, findings, doctor's comment
 * and upload state.
 */
public class EcgHistoryTest extends AppTestBase {
    @Test
    public void historyListsStoredRecordsOfBothKinds() {
        storeUser("13800000016", "secret16");
        launch();
        click(view(ECGHistoryItemView.class));
        // With no records, the cell leaves the screen on home.
        assertEquals("no records yet: the cell stays home", HomeFragment.class, screen());

        long day = 24 * 3600 * 1000L;
        // Dividing by 60000 and multiplying back drops seconds and milliseconds. The start is then
        // a whole minute, so the row's HH:mm matches exactly.
        long twelve = (System.currentTimeMillis() - 3 * day) / 60000 * 60000;
        // The single-lead record starts one day after the 12-lead one.
        long single = twelve + day;
        EcgRecords.twelveLead(twelve, 60, false);
        EcgRecords.singleLead(single, 90, new int[] {20}, new int[] {40});

        click(view(ECGHistoryItemView.class));
        assertEquals(ECGHistoryFragment.class, screen());
        // The single-lead list shows first. The same record is checked again at 632 for its other
        // finding.
        assertRow(single, 90, "Premature ventricular contraction");
        clickId(R.id.ecg_history_twelve);
        assertRow(twelve, 60, "Normal sinus rhythm");
        clickId(R.id.ecg_history_single);
        assertRow(single, 90, "Supraventricular premature beat");
    }

    /**
     * view() returns the first ECGContentView, so each list is expected to show its one record
     * first. Pulse, comment, type and upload text are the same for both kinds.
     */
    private void assertRow(long start, int seconds, String finding) {
        ECGContentView row = view(ECGContentView.class);
        assertTime(row, start, seconds);
        assertEquals("75 bpm", text(row, R.id.ecg_content_beat));
        assertTrue(text(row, R.id.ecg_content_report), text(row, R.id.ecg_content_report).contains(finding));
        assertEquals("No doctor's comment yet", text(row, R.id.ecg_content_service));
        assertEquals("ECG record", text(row, R.id.ecg_content_type));
        assertEquals("Not uploaded yet", text(row, R.id.axis_item_image));
    }

    /** The row shows the record's date and its start and end clock times. */
    static void assertTime(android.view.View row, long start, int seconds) {
        // For example, a start at 14:05 with 90 s gives "yyyy-MM-dd  14:05-14:06": two spaces
        // separate the date from the time, and the end time is 14:06:30 cut to minutes.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date(start)) + "-"
                + new SimpleDateFormat("HH:mm").format(new Date(start + seconds * 1000L)), text(row, R.id.ecg_content_time));
    }

    /**
     * A missing id or a view that is not a TextView makes this throw, which fails the test.
     */
    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
