/*
 * Runs each incoming multi-channel ECG block through ECGProc. The block is copied into
 * channel-interleaved buffers, optionally 60 Hz filtered and written back, optionally
 * result-filtered, and then analysed by ProcessData. The last beat of the analysis sets the
 * displayed heart rate and diagnosis, and all beats are attached to the data as storage results.
 * The constructor must run first, because it initialises ECGProc with the block shape of the given
 * data and reads both filter switches from preferences. doResult later reprocesses every stored
 * result at seven ints per beat and writes the results back, and release must come last.
 */
package com.elrinex.tkecg_h01.ecg;

import com.elrinex.mobliemonitor.measure.ecg.ECGProc;
import com.elrinex.mobliemonitor.measure.ecg.ECGResult;
import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.nostra13.universalimageloader.utils.L;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.measure.ecg.IECGProcessor;

public class ECGProcessor implements IECGProcessor{
	
	private static final String TAG = "ECGProcessor";
	/**
	 * Static, so every instance shares both switches, and each constructor overwrites them from
	 * the preferences.
	 */
	public static boolean _filter_status = true;
	public static boolean _algorithm = true;
	
	private ECGProc _proc = null;

	private double _gain = 30;
	/**
	 * Running sample offset passed to ProcessData; it grows by blocksize after each block, so
	 * during a call it holds the start sample of the current block.
	 */
	private int _count = 0;
	
	/**
	 * Both buffers are reused across blocks and reallocated only when chan * blocksize changes.
	 */
	private short[] _data_buf = null;
	private short[] _filter_data_buf = null;
	private DiagnoseShowStrategy _strategy = new DiagnoseShowStrategy();
			
	private int mResultCount = 0;
	ECGData data;


	public ECGProcessor(ECGData data) {

		_proc = new ECGProc();
		this.data = data;
		BinMatrix<Short> cur_block = data.getData();
		long sampling = 250;
		long chan = cur_block.row();
		long blockSize = (long) cur_block.col();
		double adunit = cur_block.get_adunit();
		long blockNum = 1500;
		try {
			// The gain handed to the processor is scaled by the block's AD unit; a failure here is
			// only printed and construction continues.
			_proc.InitECGProc(sampling, chan, blockSize, blockNum,
					_gain * adunit, 0.93, 20, 1, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		_filter_status = DfthMonitorApplication.getDefaultPreferences().getBoolean("settings_filter1_key",true);
		_algorithm = DfthMonitorApplication.getDefaultPreferences().getBoolean("settings_filter2_key",true);
		
	}

	
	@Override
	public void process(IData input) {
		ECGData data = (ECGData)input;
		BinMatrix<Short> cur_block = data.getData();
		
		int i, j,index;
		if (cur_block != null) {
			int chan = cur_block.row();
			int blocksize = (int)cur_block.col();
			if (_data_buf == null || _data_buf.length != chan * blocksize) {
				_data_buf = new short[chan * blocksize];
				_filter_data_buf = new short[chan * blocksize];
			}
			for (i = 0; i < chan; i++) {
				for (j = 0; j < blocksize; j++) {
					// Sample j of channel i goes to j * chan + i, so with 2 channels the order is
					// c0s0, c1s0, c0s1 and so on; both buffers get the raw copy, so
					// _filter_data_buf still holds raw data if neither filter runs.
					_data_buf[j * chan + i] = cur_block.get_element(i, j);
					_filter_data_buf[j * chan + i] = cur_block.get_element(i, j);
				}
			}
			
			// 60Hz filter, written back into the block
			index = 0;
			if(_algorithm){
				_proc.Filter_60Hz(_data_buf, chan, blocksize, _filter_data_buf);
				// Copying the 60 Hz output back lets the result filter below start from filtered
				// samples instead of raw ones.
				System.arraycopy(_filter_data_buf, 0, _data_buf, 0, _data_buf.length);
				// The column-outer, row-inner loop reads the buffer back in the same interleaved
				// order it was written.
				for (j = 0; j < cur_block.col(); j++) {
					for (i = 0; i < cur_block.row(); i++) {
						cur_block.set_element(i, j, _data_buf[index]);
						index++;
					}
				}
			}
			
			// result filter
			if(_filter_status){
				// The result filter overwrites _filter_data_buf, which feeds both ProcessData and
				// the final write-back.
				_proc.Filter(_data_buf, chan, blocksize, _filter_data_buf);
			}

			// Cleared first so that a block yielding no result leaves no stale beats attached.
			data.set_cur_beat(null);
			ECGResult[][] result = _proc.ProcessData(_filter_data_buf, _filter_data_buf.length, _count, chan, _gain);
			_count += blocksize;

			if (result != null) {
				mResultCount += result[0].length;
				
				int num = result[0].length;
				// Only the last beat in lead row 0 decides what is displayed.
				int axis = result[0][num - 1]._diagnose._Axis;
				int tPeak = result[0][num - 1]._diagnose._TPeak;
				int rhythm = result[0][num - 1]._diagnose._Rhythm;
				short hr = result[0][num - 1]._beat.MeanHR;
				
				int show_rhythm = 0;
				// Rhythms above 12 collapse to 13, so the range check below passes only 2 to 13;
				// for example, rhythm 20 becomes 13.
				if (rhythm > 12) {
					rhythm = 13;
				}

				// Waveform 54 takes precedence over any rhythm.
				if (result[0][num - 1]._diagnose._Waveform == 54) {
					show_rhythm = _strategy.getShowDiagnose(54);
				} else if(rhythm > 1 && rhythm < 24){
					show_rhythm = _strategy.getShowDiagnose(rhythm);
					if(rhythm == 10){ // NON-BEAT
						data.setNonZeroHr(-1);	//设置-1，退出对时.此时hr = "---"
					}
				}
				// Anything not in the disease list, including the default 0, is shown as 1.
				if(!ECGLocal.mDiseaseList.contains((short)show_rhythm)){
					show_rhythm = 1;
				}
				
				data.set_diagnose(hr, show_rhythm);
				
				int main_lead = 0;
				// With 12 channels the stored beats come from lead row 1; otherwise they come from
				// row 0.
				if (chan == 12){
					main_lead = 1;
				}
				
				ECGStroageResult[] storage_ret = new ECGStroageResult[result[0].length];
				for (i = 0; i < storage_ret.length; i++) {
					storage_ret[i] = new ECGStroageResult(result[main_lead][i]);
				}
				data.set_cur_beat(storage_ret);
			}
			
			index = 0;
			// Writes the analysed samples into the block so the wave data receives them; without
			// the result filter this is the 60 Hz output or the raw copy.
			for (j = 0; j < cur_block.col(); j++) {
				for (i = 0; i < cur_block.row(); i++) {
					cur_block.set_element(i, j, _filter_data_buf[index]);
					index++;
				}
			}
			
			data.getWaveData().putData(cur_block);
			data.getWaveData().set_adunit(cur_block.get_adunit());
		}
	}

	@Override
	public ECGData getData() {
		return data;
	}

	@Override
	public void doResult() {
		L.e(TAG, "end_pre--->"+mResultCount);
		// 对上次的结果进行二次处理，并将去除的结果写回到文件中去
		ECGStroageResult[] r = data.getLocal().getFile();
		L.e(TAG, "end_cur--->"+r.length);
		if (r.length != 0) {
			// 生成结果
			int[] results = new int[r.length * 7];
			int offset = 0;
		
			for (int i = 0; i < r.length; i++) {
				r[i].generateResult(results, offset);
				offset += 7;
			}
			// 处理结果
			int[] rs = new int[r.length * 7];
			try {
				// On failure nothing is written out and the stored results are left as they are.
				_proc.doResult(results, rs);
			} catch (Exception e) {
				e.printStackTrace();
				data.reset();
				return;
			}
			// 处理后的结果
			r = new ECGStroageResult[r.length];

			offset = 0;
			// Rebuilds one result from each 7-int slice of rs; for example, 3 results give 21 ints
			// and slices at 0, 7 and 14.
			for (int i = 0; i < results.length / 7; i++) {
				// 在end中生成结果，不需要再次读取
				r[i] = new ECGStroageResult(rs, offset);
				offset += 7;
			}
			// An empty result file skips both the write and the reset.
			data.getDataStorage().writeTwiceResult(r);
			data.reset();
		}
	}

	@Override
	public void release() {
		// After release both fields are null, so no other method may be called.
		if(_proc != null){
			_proc.ReleaseECGProc();
		}
		_proc = null;
		_strategy = null;
	}

	@Override
	public int getResultCount() { 
		return mResultCount;
	}

	@Override
	public void insertVirtualData(IData data) {
	}
	
	/**
	 * Maps a rhythm code to the code shown; it currently returns its input unchanged.
	 */
	class DiagnoseShowStrategy{
		public int getShowDiagnose(int cur){
			return cur;
		}
	}


	public int getSupraventricularPrematureBeatCount() {
		return 0;
	}

	public int getPrematureVentricularContractionCount() {
		return 0;
	}
}
