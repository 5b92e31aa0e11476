package com.elnevan.patient;

import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg.sport.SportLocal;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * ECG records for the history tests, stored as the measure jobs store them: the samples and beat
 * results go through the app's ECGDataStorage classes into the .ecg/.dat(/.sport) files, and the
 * row into the ecg table through ECGData.storage(). Needs a default user (after launch()).
 */
final class EcgRecords {
    /**
     * Samples per second, per lead.
     */
    static final int RATE = 250;

    private EcgRecords() {
    }

    /**
     * A 12-lead record of the given length at 75 bpm. With noise the samples are random, so that the
     * record's zip stays as big as its files.
     */
    static void twelveLead(long start, int seconds, boolean noise) {
        com.elnevan.patient.measure.ecg.ECGData data = new com.elnevan.patient.measure.ecg.ECGData();
        data.setStartMeasureTime(start);
        com.elnevan.patient.storage.ecg.ECGDataStorage storage = new com.elnevan.patient.storage.ecg.ECGDataStorage(start);
        data.setDataStorage(storage);
        // Seeded with the start time, so a given record's noise is the same on every run.
        Random random = new Random(start);
        for (int s = 0; s < seconds; s++) {
            data.setData(block(12, s, noise ? random : null));
            // The 12-lead record has no abnormal beats.
            data.set_cur_beat(beats(s, new int[0], new int[0]));
            // Written one second at a time, that second's samples together with its beats.
            storage.write(data);
        }
        // The files are closed before the row is stored.
        storage.close();
        data.set_diagnose(75, 1, null);
        data.setEndTime(start + seconds * 1000L);
        data.storage();
    }

    /**
     * A single-lead record at 75 bpm with premature ventricular beats at the given beat numbers and
     * supraventricular ones at the others, and a sport log of one still reading a second.
     */
    static void singleLead(long start, int seconds, int[] pvc, int[] sp) {
        com.elrinex.tkecg_h01.ecg.ECGData data = new com.elrinex.tkecg_h01.ecg.ECGData();
        data.setStartMeasureTime(start);
        com.elrinex.tkecg_h01.ecg.ECGDataStorage storage = new com.elrinex.tkecg_h01.ecg.ECGDataStorage(start);
        data.setDataStorage(storage);
        for (int s = 0; s < seconds; s++) {
            data.setData(block(1, s, null));
            data.set_cur_beat(beats(s, pvc, sp));
            // One sport reading per second.
            data.setSportLocal(new SportLocal());
            storage.write(data);
        }
        storage.close();
        data.set_diagnose(75, 1);
        data.setEndTime(start + seconds * 1000L);
        data.storage();
    }

    /** One second of samples: a QRS spike at each beat of 75 bpm (every 200 samples) on a flat line. */
    private static BinMatrix<Short> block(int leads, int second, Random noise) {
        // One second of samples: one row per lead, RATE columns.
        BinMatrix<Short> m = new BinMatrix<>(leads, RATE);
        m.set_adunit(0.0025f);
        for (int c = 0; c < RATE; c++) {
            int phase = (second * RATE + c) % 200;
            // A triangle: 100, 200, 300, 400 at phases 0 to 3, then 400, 300, 200, 100 at phases 4
            // to 7, flat after; the peak is at phases 3 and 4.
            int v = phase < 4 ? 100 * (phase + 1) : phase < 8 ? 100 * (8 - phase) : 0;
            for (int r = 0; r < leads; r++) {
                // Noise takes any short value: nextInt(65536) cast to short spans −32768 to 32767.
                m.set_element(r, c, (short) (noise == null ? v : noise.nextInt(65536)));
            }
        }
        return m;
    }

    /** The beats whose peak falls in the given second; beat k peaks at sample 200k + 4. */
    private static ECGStroageResult[] beats(int second, int[] pvc, int[] sp) {
        List<ECGStroageResult> list = new ArrayList<>();
        // Starts at the first k whose peak is at or past the second's first sample: k = ceil((250s
        // − 4) / 200) = (250s + 195) / 200. Second 0 holds beats 0 and 1 (peaks 4 and 204); second
        // 1 holds only beat 2 (peak 404 < 500).
        for (int k = (second * RATE + 195) / 200; 200 * k + 4 < (second + 1) * RATE; k++) {
            ECGStroageResult b = new ECGStroageResult();
            b._Peak = 200 * k + 4;
            b._hr = 75;
            b._Rhythm = 1;
            b._Axis = 0x55AA;
            // 1 for premature ventricular, 2 for supraventricular, else 0; a beat listed in both
            // counts as ventricular.
            b._beat_type = (short) (contains(pvc, k) ? 1 : contains(sp, k) ? 2 : 0);
            if (b._beat_type != 0) {
                // Abnormal beats carry a rate of 95 instead of 75.
                b._hr = 95;
            }
            list.add(b);
        }
        return list.toArray(new ECGStroageResult[0]);
    }

    private static boolean contains(int[] values, int k) {
        for (int v : values) {
            if (v == k) {
                return true;
            }
        }
        return false;
    }
}
