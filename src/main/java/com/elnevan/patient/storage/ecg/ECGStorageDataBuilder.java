/*
 * Maps rows of the ecg table to ECGStorageData objects, and maps those objects back to
 * ContentValues for insertion. build reads the cursor's current row. The columns ecg_index,
 * ecg_eval, pvc_count and lines are optional: when a column is absent, it defaults to 0, or to
 * null for ecg_eval. This lets a table without those columns still load. deconstruct produces the
 * columns for an insert. It leaves out id, and the caller adds user_id.
 */
package com.elnevan.patient.storage.ecg;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.db.DatabaseBuilder;
import com.elnevan.patient.storage.ECGStorageData;

public class ECGStorageDataBuilder implements DatabaseBuilder<ECGStorageData> {

    public ECGStorageDataBuilder() {

    }

    @Override
    public ECGStorageData build(Cursor query) {

        ECGStorageData data = new ECGStorageData();
        long id = query.getLong(query.getColumnIndex("id"));
        String path = query.getString(query.getColumnIndex("storage_path"));
        int pulse_data = query.getInt(query.getColumnIndex("pulse_rate"));
        long measuretime = query.getLong(query.getColumnIndex("measure_time"));
        String rhythm = query.getString(query.getColumnIndex("rhythm"));
        long end_time = query.getLong(query.getColumnIndex("end_time"));
        int sp_count = query.getInt(query.getColumnIndex("sp_count"));
        int min_hr = query.getInt(query.getColumnIndex("min_hr"));
        int max_hr = query.getInt(query.getColumnIndex("max_hr"));
        int beat_count = query.getInt(query.getColumnIndex("beat_count"));
        int aver_pulse = query.getInt(query.getColumnIndex("aver_pulse"));
        String data_file = query.getString(query.getColumnIndex("data_file"));
        String result_file = query
                .getString(query.getColumnIndex("result_file"));
        long upload_time = query.getLong(query.getColumnIndex("upload_time"));

        // rhythm holds byte values separated by underscores, so "3_0_12" becomes {3, 0, 12}. Each
        // part must parse as a byte from -128 to 127, or Byte.parseByte throws
        // NumberFormatException. A null rhythm also throws here.
        String[] rhythms = rhythm.split("_");
        byte[] bs = new byte[rhythms.length];
        for (int i = 0; i < rhythms.length; i++) {
            bs[i] = Byte.parseByte(rhythms[i]);
        }

        int type = query.getInt(query.getColumnIndex("type"));
        int ecgIndex = 0;
        // getColumnIndex returns -1 for a missing column. Checking for that is what lets these
        // four columns be optional.
        int index = query.getColumnIndex("ecg_index");
        if (index >= 0) {
            ecgIndex = query.getInt(index);
        }
        String ecgEval = null;
        index = query.getColumnIndex("ecg_eval");
        if (index >= 0) {
            ecgEval = query.getString(index);
        }
        int pvcCount = 0;
        index = query.getColumnIndex("pvc_count");
        if (index >= 0) {
            pvcCount = query.getInt(index);
        }
        int lines = 0;
        index = query.getColumnIndex("lines");
        if (index >= 0) {
            lines = query.getInt(index);
        }
        data.setId(id);
        data.setPath(path);
        data.setPulseData(pulse_data);
        data.setMeasuretime(measuretime);
        data.setRhythmBuffer(bs);
        // Both the raw text and the parsed bytes are kept on the object.
        data.setRhythm(rhythm);
        data.setEndTime(end_time);
        data.setType(type);
        data.setmAverPulse(aver_pulse);
        data.setmBeatCount(beat_count);
        data.setECGEval(ecgEval);
        data.setECGIndex(ecgIndex);
        data.setPvcCount(pvcCount);
        data.setLines(lines);
        data.setSPCount(sp_count);
        data.setMin_hr(min_hr);
        data.setMax_hr(max_hr);
        data.setDataFileName(data_file);
        data.setResultFileName(result_file);
        data.setLastUploadTime(upload_time);
        return data;
    }

    @Override
    public ContentValues deconstruct(ECGStorageData t) {


        // The keys must match the column names that build reads, for a row to round-trip.
        ContentValues values = new ContentValues();
        values.put("storage_path", t.getStoragePath());
        values.put("pulse_rate", t.getPusleData());
        values.put("rhythm", t.getRhythm());
        values.put("measure_time", t.getMeasuretime());
        values.put("end_time", t.getEndTime());
        values.put("type", t.getType());
        values.put("ecg_index", t.getECGIndex());
        values.put("pvc_count", t.getPvcCount());
        values.put("sp_count", t.getSPCount());
        values.put("max_hr", t.getMax_hr());
        values.put("min_hr", t.getMin_hr());
        values.put("lines", t.getLines());
        values.put("data_file", t.getDataFileName());
        values.put("result_file", t.getResultFileName());
        values.put("upload_time", t.getLastUploadTime());
        values.put("beat_count", t.getmBeatCount());
        values.put("aver_pulse", t.getmAverPulse());
        return values;
    }

}
