/*
 * Runs live ECG blocks through the native ECGProc analyzer: it filters each block, gets per-beat
 * results, picks one diagnosis to display and passes the beats and filtered samples to ECGData.
 * The constructor sets up the analyzer from the first block's shape and queues 20 zero blocks
 * ahead of real data. process must be called once per incoming block, because it keeps a running
 * sample offset and diagnosis state across calls. doResult runs a second native pass over the
 * stored results and writes them back. After release, the analyzer is gone, so no other call may
 * follow.
 */
package com.elnevan.patient.measure.ecg;

import com.elrinex.mobliemonitor.measure.ecg.ECGProc;
import com.elrinex.mobliemonitor.measure.ecg.ECGResult;
import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elnevan.patient.measure.IData;

import java.util.ArrayList;
import java.util.List;

public class ECGProcessor implements IECGProcessor {

    public static String _TAG = ECGProcessor.class.getSimpleName();
    /**
     * Static flags, so they switch the 60 Hz filter and the main filter for every processor
     * instance at once.
     */
    public static boolean _algorithm = true;
    private static boolean _filter_status = true;

    private ECGProc _proc = null;
    private double _gain = 25.0;
    /**
     * Running sample offset passed to ProcessData; it grows by the block width on each call.
     */
    private int _count = 0;
    private int _total_count = 0;
    private int[] totalSt = new int[12];
    /**
     * Last non-empty list of abnormal ST leads, reused while a held ST diagnosis is still shown.
     */
    private List<STDiagnose> prelist = new ArrayList<STDiagnose>();

    private short[] _data_buf = null;
    private short[] _filter_data_buf = null;
    private DiagnoseShowStrategy _strategy = new DiagnoseShowStrategy();
    private int mResultCount = 0;
    ECGData data;

    /**
     * Sampling rate 250, the block shape and gain times the block's AD unit set up the analyzer;
     * the other literal parameters are passed to ECGProc as they are.
     */
    public ECGProcessor(ECGData data) {
        this._proc = new ECGProc();
        this.data = data;
        BinMatrix<Short> cur_block = data.getData();
        long nSamplingRate = 250;
        long nMaxChanNum = cur_block.row();
        long nBlockSize = cur_block.col();
        long nBlockNum = 1500;
        double unit = cur_block.get_adunit();
        _proc.InitECGProc(nSamplingRate, nMaxChanNum, nBlockSize, nBlockNum, _gain * unit, 0.93, 20, 1, null);
        insertVirtualData(data);
    }

    /**
     * Adds 20 all-zero blocks with the same shape as the current block to the wave data, ahead of
     * any real samples.
     */
    @Override
    public void insertVirtualData(IData data) {
        ECGData ecgData = (ECGData) data;
        BinMatrix<Short> cur_block = ecgData.getData();
        long nMaxChanNum = cur_block.row();
        long nBlockSize = cur_block.col();
        for (int i = 0; i < 20; i++) {
            BinMatrix<Short> temp = new BinMatrix<Short>((int) nMaxChanNum, (int) nBlockSize);
            for (int t = 0; t < nMaxChanNum; t++) {
                for (int j = 0; j < nBlockSize; j++) {
                    temp.set_element(t, j, (short) 0);
                }
            }
            ecgData.getWaveData().putData(temp);
        }
    }

    @Override
    public void process(IData data) {
        ECGData ecg = (ECGData) data;
        BinMatrix<Short> cur_block = ecg.getData();
        if (cur_block != null) {
            int nMaxChanNum = cur_block.row();
            int nBlockSize = cur_block.col();
            // Buffers are reused between calls and are reallocated only when the channel count
            // times block width changes.
            if (_data_buf == null || _data_buf.length != nMaxChanNum * nBlockSize) {
                _data_buf = new short[nMaxChanNum * nBlockSize];
                _filter_data_buf = new short[nMaxChanNum * nBlockSize];
            }

            for (int i = 0; i < nMaxChanNum; i++) {
                for (int j = 0; j < nBlockSize; j++) {
                    // Samples are interleaved sample by sample: with 12 channels, channel 3 of
                    // sample 2 goes to index 2*12+3 = 27.
                    _data_buf[j * nMaxChanNum + i] = cur_block.get_element(i, j);
                    _filter_data_buf[j * nMaxChanNum + i] = cur_block.get_element(i, j);
                }
            }
            int idx = 0;
            // With the 60 Hz filter on, its output also becomes the input of the main filter and
            // is written back into the block.
            if (_algorithm) {
                _proc.Filter_60Hz(_data_buf, nMaxChanNum, nBlockSize, _filter_data_buf);
                System.arraycopy(_filter_data_buf, 0, _data_buf, 0, _data_buf.length);
                for (int j = 0; j < cur_block.col(); j++) {
                    for (int i = 0; i < cur_block.row(); i++) {

                        cur_block.set_element(i, j, _data_buf[idx]);
                        idx++;
                    }
                }
            }
            // When the main filter is off, _filter_data_buf keeps the 60 Hz output, or the raw
            // copy if that filter is off too.
            if (_filter_status)
                _proc.Filter(_data_buf, nMaxChanNum, nBlockSize, _filter_data_buf);
            ecg.set_cur_beat(null);
            ECGResult[][] result = _proc.ProcessData(_filter_data_buf, _filter_data_buf.length, _count, nMaxChanNum, _gain);
            _count += nBlockSize;
            if (result != null) {
                ++_total_count;
                mResultCount += result[0].length;
                // Only the last beat of this batch decides what is displayed.
                int index = result[0].length - 1;
                int show_axis = result[0][index]._diagnose._Axis;
                int bias_t = result[0][index]._diagnose._TPeak;
                int rhythm = result[0][index]._diagnose._Rhythm;
                short hrval = result[0][index]._beat.MeanHR;
                int wave = result[0][index]._diagnose._Waveform;
                int show_rhythm = 0;

                // Every rhythm code above 12 is shown as 13; for example, 20 (R on T) becomes 13
                // (PREMATURE_VENTRICULAR_CONTRACTION).
                if (rhythm > 12) {
                    rhythm = 13;
                }
                if (wave == ECGDiagnoticList.ECGDiagnoseType.ECGDISTRUB) { //波形告警含干扰时，只认为是搏动干扰，否则认为是诊断结果
                    show_rhythm = _strategy.getShowDiagnose(ECGDiagnoticList.ECGDiagnoseType.ECGDISTRUB);
                } else if (rhythm > ECGDiagnoticList.ECGDiagnoseType.NORMAL_SINUS_RHYTHM && rhythm < 24) {
                    show_rhythm = _strategy.getShowDiagnose(rhythm);
                    if (rhythm == ECGDiagnoticList.ECGDiagnoseType.NON_HEARTBEAT) {
                        // 非心跳
                        ecg.setNonZeroHr(-1);
                    }
                }
                ArrayList<STDiagnose> list = new ArrayList<STDiagnose>();
                // ST is checked per lead only for 12-channel data and when no rhythm was chosen;
                // lead i reads its own ST code from its own channel result.
                if (0 == show_rhythm && nMaxChanNum == 12) {
                    for (int i = 0; i < 12; i++) {
                        int _st = result[i][index]._diagnose._ST[i];
                        totalSt[i] = _st;
                        STDiagnose st = new STDiagnose();
                        // Abnormal ST counts only after more than 2000 samples (8 s at 250 Hz); if
                        // several leads are abnormal, the last one sets the display.
                        if (_st != ECGDiagnoticList.ECGDiagnoseType.ST_SEGMENT_NORMAL && _count > 2000) {
                            show_rhythm = _strategy.getShowDiagnose(_st);
                            st._lead = i;
                            st._ST = _st;
                            list.add(st);
                        }
                    }
                    if (!list.isEmpty())
                        prelist = list;
                }
                // When the result is still 0, the rhythm goes through the strategy, which may keep
                // showing an earlier ST code; in that case the saved lead list is reused so the
                // leads match the shown code.
                if (0 == show_rhythm) {
                    show_rhythm = _strategy.getShowDiagnose(rhythm);
                    if (show_rhythm == ECGDiagnoticList.ECGDiagnoseType.ST_SEGMENT_TOO_HIGH_I ||
                            show_rhythm == ECGDiagnoticList.ECGDiagnoseType.ST_SEGMENT_TOO_LOW_II)
                        list = (ArrayList<STDiagnose>) prelist;
                    else
                        list.clear();
                }
                ecg.set_diagnose(hrval, show_rhythm, list);
                // Stored beats come from channel 1 for 12-channel data and from channel 0
                // otherwise.
                int mainIndex = 0;
                if (nMaxChanNum == 12)
                    mainIndex = 1;
                int step = 1;
                ECGStroageResult[] storageret = new ECGStroageResult[result[0].length * step];
                for (int i = 0; i < result[0].length; i++) {
                    storageret[i * step] = new ECGStroageResult(result[mainIndex][i]);
                }

                ecg.set_cur_beat(storageret);
            }
            // Writes the main filter output back into the block, replacing the 60 Hz values
            // written above before the block goes to the wave data.
            idx = 0;
            for (int j = 0; j < cur_block.col(); j++) {
                for (int i = 0; i < cur_block.row(); i++) {
                    cur_block.set_element(i, j, _filter_data_buf[idx]);
                    idx++;
                }
            }
            ecg.getWaveData().putData(cur_block);
            ecg.getWaveData().set_adunit(cur_block.get_adunit());
        }
    }

    @Override
    public ECGData getData() {
        return data;
    }

    public synchronized static void set_filter_status(boolean status) {
        ECGProcessor._filter_status = status;
    }

    /**
     * Needs at least two stored results from the local classification; with fewer, nothing is
     * written and data is not reset.
     */
    @Override
    public void doResult() {
        if (data.getLocal().retClassify.classifyResult == null) {
            return;
        }

        if (data.getLocal().retClassify.classifyResult[0] == null) {
            return;
        }

        ECGStroageResult[] r = data.getLocal().retClassify.classifyResult[0].results;
        if (r == null || r.length < 2) {
            return;
        }
        // Each stored result takes exactly 7 ints, so result i starts at index i*7 in both the
        // input and the output buffer.
        int[] buffer = new int[r.length * 7];
        int idx = 0;
        for (int i = 0; i < r.length; i++) {
            r[i].generateResult(buffer, idx);
            idx += 7;
        }
        int[] result = new int[r.length * 7];

        // Errors from the native second pass are logged, and the method returns without writing or
        // resetting.
        try {
            _proc.doResult(buffer, result);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        } catch (Error e) {
            e.printStackTrace();
            return;
        }

        ECGStroageResult[] rbackup = r;
        r = new ECGStroageResult[r.length];
        idx = 0;

        // The rebuilt results keep each original ST value by position, since the second pass
        // returns only the 7 packed fields.
        for (int i = 0; i < result.length / 7; i++) {
            r[i] = new ECGStroageResult(result, idx);
            r[i]._ST = rbackup[i]._ST;
            idx += 7;
        }

        data.getDataStorage().writeTwiceResult(r);
        data.reset();
    }

    /**
     * Calling process or doResult after this throws NullPointerException, because the analyzer and
     * strategy are cleared.
     */
    @Override
    public void release() {
        if (_proc != null) {
            _proc.ReleaseECGProc();
        }
        _proc = null;
        _strategy = null;
    }

    @Override
    public int getResultCount() {
        return mResultCount;
    }

    //ST段诊断：导联及ST值
    public class STDiagnose {
        public int count;//所占个数
        public int _lead;//导联
        public int _ST;//ST段偏移信息
    }

    /**
     * Holds the displayed diagnosis steady: a change back to normal from an abnormal display needs
     * repeated confirmation, while any other change is shown at once.
     */
    class DiagnoseShowStrategy {

        int _prev_rhythm = -1;
        int _prev_display_rhythm = -1;
        int _count = 0;

        /**
         * Trace: with 13 displayed and 1 arriving four times, the first three calls return 13 and
         * the fourth switches the display to 1. A repeat of the displayed code resets the counter.
         */
        public int getShowDiagnose(int cur) {
            if (cur == _prev_display_rhythm) {
                _prev_rhythm = cur;
                _count = 0;
                return _prev_display_rhythm;
            }
            else if (_prev_display_rhythm >= ECGDiagnoticList.ECGDiagnoseType.SINUS_TACHYCARDIA && cur < ECGDiagnoticList.ECGDiagnoseType.SINUS_TACHYCARDIA && _prev_display_rhythm != 54) {
                _prev_rhythm = cur;
                // 异常诊断需连续多次回到正常后才切换显示
                if (++_count > 3) {
                    _prev_display_rhythm = cur;
                    _count = 0;
                }
                return _prev_display_rhythm;
            }
            else {
                _prev_rhythm = cur;
                _prev_display_rhythm = cur;
                _count = 0;
            }

            return cur;
        }
    }
}
