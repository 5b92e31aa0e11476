package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.elnevan.patient.db.DataBaseImpl;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import devices.Tkecg70;

/** An abnormal stretch of the measurement (a pause over 2 s) is uploaded to the remote ECG service. */
public class EcgServiceTest extends EcgTestBase {
    private static final int ST_NORMAL = 0x19;

    @Test
    public void aPauseIsUploadedWithItsBeatAndTheUploadIsConfirmedAndKept() throws Exception {
        Tkecg70 recorder = openEcgScreen(60, true);
        startStop();
        waitFor("the live rate", () -> Math.abs(shownNumber("^bpm") - 60) <= 3);
        // At 25 bpm the beats are 2.4 s apart, which is longer than the 2 s pause limit.
        recorder.heartRate(25);
        waitFor("the stretch uploaded", () -> !server.ecgs(ACCOUNT).isEmpty());
        recorder.heartRate(60);
        waitFor("the upload confirmed", () -> "Abnormal ECG sent to the service".equals(toast()));

        Map<String, Object> ecg = server.ecgs(ACCOUNT).get(0);
        assertEquals("exception_ecg", ecg.get("type"));
        assertEquals(List.of(1L), ecg.get("types"));
        // More than 120000 characters of data.
        assertTrue(((String) ecg.get("binaryData")).length() > 2 * 60000);
        // level1..4 carry the beat record's first ST codes, two to an int, as the record writes them
        long level1 = ((Number) ecg.get("level1")).longValue();
        // The high 16 bits hold the first code and the low 16 bits the second.
        assertEquals(ST_NORMAL, level1 >> 16);
        assertEquals(ST_NORMAL, level1 & 0xFFFF);
        try (Cursor row = DataBaseImpl.getDatabase().getDb().rawQuery("select id, level1, type from ecg_upload", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // The local upload row keeps the id the server gave the upload.
            assertEquals(((Number) ecg.get("id")).longValue(), row.getLong(0));
            assertEquals(level1, row.getLong(1));
        }
    }
}
