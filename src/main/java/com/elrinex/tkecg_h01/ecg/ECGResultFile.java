/*
 * Gives random access to a recorded ECG file made of a 100-byte header followed by 2-byte samples
 * interleaved by channel. The constructor opens path.ecg, builds ECGLocal from the .dat and .ecg
 * files, opens a SportStatusFile when one exists, and then reads the header. seek_to and getData
 * share the file pointer and _pos, so getData reads from the point it has just sought. The peak,
 * rhythm and window lookups all read the beat results held by mLocal.
 */
package com.elrinex.tkecg_h01.ecg;

import android.util.SparseArray;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg.sport.SportStatusFile;
import com.elrinex.tkecg_h01.api.IRandomAcquiston;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.measure.ecg.BinMatrix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ECGResultFile implements IRandomAcquiston {
    private static final int HEAD_SIZE = 100;
    final private int EVERY_STORE = 25;

    public ECGLocal mLocal;
    private SportStatusFile mSportStatusFile;

    private RandomAccessFile mFileData;

    short _chan = 1;
    int _byte_per_point = 2;
    int _time = 0;
    int _sampling = 0;
    float _adunit = 109.223F;
    private long _pos = 0;

    public ECGResultFile(String storagePath) throws Exception {
        if (storagePath == null) {
            throw new RuntimeException("文件路径为空");
        }
        String path = storagePath;
        // Stripping the suffix means both "x" and "x.ecg" open x.ecg and x.dat.
        if (storagePath.endsWith(".ecg")) {
            path = storagePath.substring(0, storagePath.lastIndexOf(".ecg"));
        }
        mFileData = new RandomAccessFile(path + ".ecg", "rw");
        try {
            mLocal = new ECGLocal(path + ".dat", path + ".ecg");
            try {
                mSportStatusFile = new SportStatusFile(path);
            } catch (FileNotFoundException e) {
                mSportStatusFile = null;
            }
            readHead();
        } catch (Exception e) {
            mFileData.close();
            throw e;
        }
    }

    public ECGLocal getLocal() {
        return mLocal;
    }

    public void setmLocal(ECGLocal mLocal) {
        this.mLocal = mLocal;
    }

    private void readHead() throws IOException {
        byte[] head = new byte[HEAD_SIZE];
        mFileData.seek(0);
        mFileData.read(head);
        // Header fields sit at byte offsets 10 (channels), 12 (sampling), 16 (time) and 20 (AD
        // unit).
        _chan = (short) MathUtils.bytes2short(head, 10, true);
        _sampling = MathUtils.bytes2short(head, 12, true);
        _time = MathUtils.bytes2int(head, 16, true);
        _adunit = MathUtils.bytes2float(head, 20, true);
        // A zero AD unit is replaced by the default.
        if (_adunit == 0.0F) {
            _adunit = 109.223F;
        }
    }


    @Override
    public Object getData(int pos, int len) {
        seek_to(pos);
        ECGData data = new ECGData();
        BinMatrix<Short> block = new BinMatrix<Short>(_chan, len);
        // For example, 2 channels and 250 points need 1000 bytes.
        byte[] buffer = new byte[_byte_per_point * _chan * len];
        try {
            mFileData.read(buffer);
            for (int i = 0; i < block.row() * block.col(); i++) {
                // Element i maps to row i % rows and column i / rows, which matches the
                // channel-interleaved layout on disk.
                int r = i % block.row();
                int c = i / block.row();
                short val = MathUtils.bytes2short(buffer, i * 2, true);
                block.set_element(r, c, val);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        block.set_adunit(_adunit);
        // The header time is multiplied by 1000 to give milliseconds.
        data.setStartMeasureTime(_time * 1000L);
        data.getWaveData().putData(block);
        data.getWaveData().set_adunit(_adunit);
        return data;
    }

    @Override
    public long Length() {
        long len = 0;
        try {
            len = mFileData.length() - HEAD_SIZE;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gives points per channel; a 10100-byte file with 2 channels gives 10000 / 4 = 2500.
        return (len == 0 || _chan == 0 || _byte_per_point == 0) ? 0 : (len / (_chan * _byte_per_point));
    }

    @Override
    public long Pos() {
        return _pos;
    }

    @Override
    public void seek_to(int pos) {
        // For example, point 250 with 2 channels maps to byte 1000 + 100 = 1100.
        long p = _chan * pos * _byte_per_point + HEAD_SIZE;
        try {
            mFileData.seek(p);
        } catch (IOException e) {
            e.printStackTrace();
        }
        _pos = pos;
    }

    @Override
    public short getHr(int pos) {
        return 0;
    }

    @Override
    public int getHrPosition(int pos) {
        // Returns the first beat whose peak is at or past pos, otherwise the beat with the
        // smallest pos minus peak, and 0 for no beats; peaks 100, 200, 300 with pos 250 give 2.
        int position = 0;
        int temp = Integer.MAX_VALUE;
        for (int i = 0; i < mLocal.getFile().length; i++) {
            int p = mLocal.getFile()[i]._Peak;
            int o = pos - p;
            if (o < temp) {
                temp = o;
                position = i;
            }
            if (o <= 0) {
                position = i;
                break;
            }
        }

        return position;
    }

    public int getDiseaseCount(short rhythm) {
        // Returns -1 when the map has no list for the rhythm.
        int i = -1;
        try {
            i = ((ArrayList) mLocal.getMap().get(rhythm)).size();
        } catch (Exception e) {
        }
        return i;
    }


    public long getRhythmData(short rhythm, int count) {
        long l;
        int c = getDiseaseCount(rhythm);
        // When count is not below the event count, the current position is returned unchanged.
        if (c <= count) {
            l = _pos;
        } else {
            int positon = (Integer) ((ArrayList) mLocal.getMap().get(rhythm)).get(count);
            // Starts 375 samples before the event peak, clamped to 0 and to Length() - 750; for
            // example, peak 1000 gives 625.
            int pos = mLocal.getFile()[positon]._Peak - 3 * 125;
            if (pos <= 0) {
                pos = 0;
            } else if (pos >= Length() - 750) {
                pos = (int) Length() - 750;
            }
            l = pos;
        }
        return l;
    }

    public int getIntertime() {
        return mLocal.getIntervalTime();
    }

    public SparseArray<ECGStroageResult> getResult(int pos, int maxScreen) {
        SparseArray<ECGStroageResult> results = new SparseArray<>();
        for (ECGStroageResult s : mLocal.getFile()) {
            // Keyed by peak, so results sharing a peak keep only the last; the loop stops at the
            // first peak past the window.
            if (s._Peak >= pos && s._Peak <= (pos + maxScreen)) {
                results.put(s._Peak, s);
            }
            if (s._Peak >= pos && s._Peak > (pos + maxScreen)) {
                break;
            }
        }
        return results;
    }

    public SportStatusFile getSportStatusFile() {
        return mSportStatusFile;
    }

    public void close() throws IOException {
        mFileData.close();
    }
}
