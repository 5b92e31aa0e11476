/*
 * Records one ECG session to two files under a per-user folder, both named from the creation time.
 * The .ecg file holds a 100-byte header followed by 16-bit samples. The .dat file holds per-beat
 * result records. write() appends to both files, writeTwiceResult() patches the beat records in
 * place, and getECGData() reads back a window of samples around a peak. addItem() stores the
 * session's summary row and raises notifications.
 */
package com.elnevan.patient.storage.ecg;

import android.content.ContentValues;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg.util.IOUtils;
import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.storage.IDataStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ECGDataStorage implements IDataStorage<ECGStorageData> {

    protected FileOutputStream _out_stream = null;
    protected FileOutputStream _out_stream_beat = null;
    private boolean _first_block = true;
    private String _data_filename = null;
    private String _result_filename = null;

    /**
     * Both files are opened without append, so an existing file at either path is truncated. The
     * .ecg path is registered as the file being measured, and close() resets that marker.
     */
    public ECGDataStorage(long createTime) {
        String path = getStorePath(createTime);
        String ecgPath = path + ".ecg";
        String datPath = path + ".dat";
        _out_stream = create_new_file(ecgPath);
        _out_stream_beat = create_new_file(datPath);
        this._data_filename = ecgPath;
        this._result_filename = datPath;
        FileUtils.setMeasuringFile(ecgPath);
    }

    /**
     * Returns <ECG store path>/<default user id>/<yyyy_MM_dd_HH_mm_ss> with no extension, and the
     * caller adds .ecg or .dat. A default user must exist.
     */
    private String getStorePath(long time) {
        String fileName = MathUtils.getStrTimeByLong(time,
                "yyyy_MM_dd_HH_mm_ss");
        int userId = UserManager.getUserManager().getDefaultUser().getmId();
        String folder = FileUtils.ECG_STORE_PATH + "/";
        folder = folder + userId + "/";
        return folder + fileName;
    }

    @Override
    public String getDataFilename() {
        return _data_filename;
    }

    @Override
    public String getResultFilename() {
        return _result_filename;
    }

    /**
     * Creates any missing parent folders and then the file. Failures are only logged. If the
     * stream cannot be opened, null is returned, and write() checks for that.
     */
    private FileOutputStream create_new_file(String filename) {
        File file = new File(filename);
        if (!file.exists()) {
            String folder = file.getParent();
            File f = new File(folder);
            if (!f.exists()) {
                f.mkdirs();
            }
            file = new File(filename);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return stream;
    }

    @Override
    public boolean write(Object data) {
        if (data instanceof BinMatrix) {
            // write data
            BinMatrix<Short> cur_block = (BinMatrix) data;
            if (_out_stream == null)
                return false;

            int row = cur_block.row();
            int col = cur_block.col();

            // Each element takes two bytes, so 12 rows by 250 columns give 6000 bytes.
            byte[] buffer = new byte[row * 2 * col];
            // Walks column by column, so all rows of one column are written together. With 12
            // rows, i=13 is row 1, column 1, at byte 26.
            for (int i = 0; i < row * col; i++) {
                int r = i % row;
                int c = i / row;
                short v = (Short) cur_block.get_element(r, c);
                MathUtils.short2bytes(v, buffer, i * 2, true);
            }
            try {
                // first block
                if (_first_block) {
                    // file header
                    byte[] head = new byte[100];
                    head[0] = 'D';
                    head[1] = 'F';
                    head[2] = 'T';
                    head[3] = 'H';
                    head[4] = 'E';
                    head[5] = 'C';
                    head[6] = 'G';
                    short chan = (short) row;
                    MathUtils.short2bytes(chan, head, 10, true);
                    int smapling = 250;
                    MathUtils.int2bytes(smapling, head, 12, true);

                    // Wall-clock seconds since the epoch, truncated to int.
                    int t = (int) (System.currentTimeMillis() / 1000);
                    MathUtils.int2bytes(t, head, 16, true);
                    float adunit = cur_block.get_adunit();
                    MathUtils.float2bytes(adunit, head, 20, true);
                    _out_stream.write(head);
                    _first_block = false;
                }
                // IO errors are logged, and true is still returned.
                _out_stream.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else if (data instanceof ECGData) {
            // Writes the signal through the BinMatrix branch and ignores its result. It then
            // appends each beat record's bytes to the .dat file. A null beat array means only the
            // signal is written.
            ECGData d = (ECGData) data;
            ECGStroageResult[] ret = d.get_cur_beat();
            BinMatrix<Short> signal = d.getData();
            write(signal);
            if (ret == null)
                return true;
            if (_out_stream_beat == null)
                return false;
            for (int i = 0; i < ret.length; i++) {
                byte[] buffer = ret[i].getByte();
                try {
                    _out_stream_beat.write(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        // Only data of an unsupported type ends here.
        return false;
    }

    @Override
    public void close() {
        try {
            // Resets the measuring-file marker that the constructor set.
            _out_stream.close();
            _out_stream_beat.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtils.setMeasuringFile("");
    }

    @Override
    public void addItem(ECGStorageData data) {
        int user_id = UserManager.getUserManager().getDefaultUser().getmId();

        ECGStorageDataBuilder constructer = new ECGStorageDataBuilder();
        ContentValues values = constructer.deconstruct(data);
        values.put("user_id", user_id);
        DataBaseImpl.getDatabase().getDb()
                .insert("ecg", null, values);
        if (data.getType() == 0) {
            BadgeManager.addItemRedCircle(2001);
        } else {
            BadgeManager.addItemRedCircle(3003);
        }
        HandlerEvent event = new HandlerEvent("ecg_data_change", 0L, null);
        HandlerManager.getManager().sendEvent(event);
    }

    /**
     * Flushes and closes the beat stream first, so the appended records are on disk before they
     * are reopened. Call it only after the last beat record is written, because later writes to
     * the closed stream fail and are only logged.
     */
    public void writeTwiceResult(ECGStroageResult[] results) {
        System.currentTimeMillis();
        if (_out_stream_beat != null) {
            try {
                _out_stream_beat.flush();
                _out_stream_beat.close();
                RandomAccessFile file = new RandomAccessFile(_result_filename,
                        "rw");
                // each result record is 40 bytes; the rewritten fields start at offset 24
                for (int i = 0; i < results.length; i++) {
                    // Record i is patched at i*40+24, so record 3 starts at 144. Six shorts and
                    // one int take 16 bytes, which ends each patch at the record boundary.
                    // RandomAccessFile writes these values big-endian.
                    file.seek(i * 40 + 24);
                    file.writeShort(results[i]._Rhythm);
                    file.writeShort(results[i]._Axis);
                    file.writeShort(results[i]._Waveform);
                    file.writeInt(results[i]._Peak);
                    file.writeShort(results[i]._hr);
                    file.writeShort(results[i]._beat_type);
                    file.writeShort(results[i]._Rhythm2);
                }
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads len bytes from the .ecg file into data starting at offset, through a separate read
     * handle. It locks on the output stream object.
     */
    public void getECGData(int len, byte[] data, int offset, int peak) {
        int start = 0;
        synchronized (_out_stream) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(_data_filename, "r");
                // 12 leads of 2-byte samples after a 100-byte header, read from 30000 bytes before the peak,
                // or from the first sample when that lies earlier
                start = Math.max(peak * 2 * 12
                        + 100
                        - 30000, 100);
                raf.seek(start);
                raf.read(data, offset, len);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(raf);
            }
        }
    }

}
