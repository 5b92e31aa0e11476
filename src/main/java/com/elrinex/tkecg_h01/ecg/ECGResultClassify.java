/*
 * Reads a result file of fixed 40-byte records into ECGStroageResult objects and takes the start
 * time and length from the matching data file. It then tallies heart-rate extremes and rhythm
 * events. The constructor does all the work: it parses the records, zeroes the rate of the first
 * two, logs the type-1 beats, then runs statistic2. statistic2 walks the beats from index 5 and
 * calls addRhythm on each, which appends beat indexes to the per-category lists. Any exception is
 * only printed, which leaves the fields as far as they were filled.
 */
package com.elrinex.tkecg_h01.ecg;

import android.util.Log;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.nostra13.universalimageloader.utils.L;
import com.elnevan.patient.measure.ecg.DfthECGFormat;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ECGResultClassify {

	/**
	 * 每条结果的存储的字节数
	 */
	private static final int RESULT_BYTE_COUNT = 40;
	public final static String _TAG = "ECGResultClassify";
	private final String tag = "ECGResultClassify";
	// 从0开始，数据点的个数,从0开始记当前时间
	int beat_count,mean_hr, // 平均心率
			min_hr = 0, // 最小心率，也就是最慢心率,从0开始记当前时间
			max_hr = 0, // 最大心率，也就是最快心率，从0开始记当前时间
			min_hr_time, // 最慢心率发生的时间，从0开始记当前时间
			max_hr_time, // 最快心率发生的时间，从0开始记当前时间
			ecg_start_time, ecg_length;
	// 由于数据点的只存了PEAK，所以这里的也是根据PEAK来的
	ArrayList<Integer> single_pvc,
        // PVC
        pair_pvc_count, // 连续的可以算作一个PVC
        BIGEMINY,
        // 二联律
        TRIGEMINY,
        // 三联律
        VT,
        // 连续3个以上的PVC
        single_SP,
        // 房早
        AT, // 房性心动过速，连续3个以上房早
        ST, // 室上性心动过速
        AV, // 二度房室传导阻滞
        non_beat, // 单个拍脱
        leak_beat, // 漏搏二度
        AS, // 房性停博
        AHS, // 预激
        SS, // 窦性停博
        AF, // 室性颤动
        VR, // 室上性逸搏和心率
        R_On_T_PVC;

	ECGStroageResult[] result = null;

	/*
	 * 统计一次结果
	 */
	public ECGResultClassify(String result_file, String data_file) {
		single_pvc = new ArrayList<Integer>();
		pair_pvc_count = new ArrayList<Integer>();
		BIGEMINY = new ArrayList<Integer>();
		TRIGEMINY = new ArrayList<Integer>();
		VT = new ArrayList<Integer>();
		single_SP = new ArrayList<Integer>();
		AT = new ArrayList<Integer>();
		ST = new ArrayList<Integer>();
		AV = new ArrayList<Integer>();
		non_beat = new ArrayList<Integer>();
		leak_beat = new ArrayList<Integer>();
		result = null;

		AS = new ArrayList<Integer>();
		AHS = new ArrayList<Integer>();
		SS = new ArrayList<Integer>();
		AF = new ArrayList<Integer>();
		VR = new ArrayList<Integer>();
		R_On_T_PVC = new ArrayList<Integer>();

		try {
			@SuppressWarnings("resource")
			RandomAccessFile stream = new RandomAccessFile(result_file, "rw");// 存放结果的文件,代表一次事件
			// The record count truncates, so a 1000-byte file gives 25 records and a trailing
			// partial record is ignored.
			int result_len = (int) (stream.length() / RESULT_BYTE_COUNT);
			byte[] buffer = new byte[RESULT_BYTE_COUNT];
			result = new ECGStroageResult[result_len];
			for (int i = 0; i < result_len; i++) {
				// Each read refills the same 40-byte buffer, and every record is parsed from
				// offset 0.
				stream.read(buffer);
				result[i] = new ECGStroageResult(buffer, 0);
				if (result[i]._beat_type == 5) {
					Log.i(tag, "beat_type==5");
				}

				/*
				 * 结果里面的前几个数都是不稳定，所以hr需要0
				 */
				if (i == 0 || i == 1) {
					result[i]._hr = 0;
				}

			}
			stream.close();
			stream = new RandomAccessFile(data_file, "rw");// 保存数据的文件

			DfthECGFormat format = new DfthECGFormat(stream);
			ecg_start_time = format._time;
			// The stored length is the format's length times 4.
			ecg_length = (int) format.length(stream) * 4;
			stream.close();

			beatTypes(result);

			statistic2(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs the indexes and the count of beats of type 1; no field changes.
	 */
	private void beatTypes(ECGStroageResult[] results) {
		int v_count = 0;
		for (int i = 0; i < results.length; i++) {
			if (results[i]._beat_type == 1) {
				v_count++;
				L.e(ECGResultClassify.class.getSimpleName(), "v_cur-->"+i);
			}
		}
		L.e(ECGResultClassify.class.getSimpleName(), "v_count-->"+v_count);
	}
	
	// 心率，pvc
	public void statistic2(ECGStroageResult[] results) {
		mean_hr = 0;
		min_hr = 0;
		max_hr = 0;
		beat_count = results.length;
		// 统计心率
		int i;
		int valid_count = 0;
		// index of the last invalid beat, MAX_VALUE when none is pending
		int V_Cur = Integer.MAX_VALUE;
		// The inner loop advances i itself while addRhythm returns true, and the outer i++ steps
		// past the beat where it stopped, so each beat from 5 on is handled once.
		for (i = 5; i < results.length; i++) {
			// 把垃圾拍去掉
			boolean break_cur = true;
			while (break_cur && i < results.length) {
				// Beats with rate 0 are skipped entirely, neither counted nor classified.
				if (results[i]._hr == 0) {
					break_cur = false;
					break;
				}
				if (results[i]._beat_type == -1) {
					V_Cur = i;
				}
				// skip the 10 beats following an invalid beat
				if (i - V_Cur > 10 || V_Cur == Integer.MAX_VALUE) {
					valid_count++;
					V_Cur = Integer.MAX_VALUE;
					// A minimum of 0 means unset, so the first counted beat seeds it.
					if (min_hr == 0) {
						min_hr = results[i]._hr;
						min_hr_time = results[i]._Peak; // 也要记录下发生的时间
					} else if (results[i]._hr < min_hr) {
						min_hr = results[i]._hr;
						min_hr_time = results[i]._Peak; // 也要记录下发生的时间
					}
					// Rates of 300 or more are kept out of the maximum but still enter the minimum
					// and the mean.
					if (results[i]._hr > max_hr && results[i]._hr<300) {
						max_hr = results[i]._hr;
						max_hr_time = results[i]._Peak; // 也要记录下发生的时间
					}

					mean_hr += results[i]._hr;
				}

				// Passing 1 makes addRhythm compare _Rhythm2 values; reading results[i - 1] is in
				// range because i starts at 5.
				break_cur &= addRhythm(results, i, 1);
				if (break_cur)
					i++;
			}
		}

		// The integer cast truncates, so a sum of 215 over 3 beats gives 71.
		if (valid_count != 0)
			mean_hr = (int) ((float) mean_hr / valid_count);

	}

	/**
	 * Files beat i into the lists and returns false for an invalid beat, for rhythms 9, 14 and 22,
	 * and for any rhythm not listed, which ends the caller's run.
	 */
	private boolean addRhythm(ECGStroageResult[] results, int i, int rhm) {
		boolean break_cur = true;
		int classify_beat = results[i]._beat_type;

		int pre_rhm;
		int cur_rhm;
		if (rhm == 0) {
			pre_rhm = results[i - 1]._Rhythm;
			cur_rhm = results[i]._Rhythm;
		} else {
			pre_rhm = results[i - 1]._Rhythm2;
			cur_rhm = results[i]._Rhythm2;
		}

		// an invalid beat ends the current section
		if (classify_beat == -1) {
			break_cur = false;
		} else {
			if (classify_beat == 1) {
				single_pvc.add(i);
			}
			// A type-2 beat counts as a single SP unless its rhythm is 3.
			if (classify_beat == 2 && cur_rhm != 3) {
				single_SP.add(i);
			}

			// 对漏搏，脱搏，二联律，三联律也进行相应的处理(上面那些标记只皆短短的持续时间，下面那些则是有一个过程的，结果上会有多个周期来定义)
			switch (cur_rhm) {
			case 2:
				// Run-style rhythms store only the first beat of a run; for example, rhythm 2 on
				// beats 10 to 12 adds only 10.
				if (ST.size() == 0 || cur_rhm != pre_rhm) // 转变成一个新的状态，需要记录时间
				{
					ST.add(i);
				}
				break;

			case 3:
				if (AT.size() == 0 || cur_rhm != pre_rhm) {
					AT.add(i);
				}
				break;

			case 6:
				if (SS.size() == 0 || cur_rhm != pre_rhm) {
					SS.add(i);
				}
				break;

			case 7:
				if (AHS.size() == 0 || cur_rhm != pre_rhm) {
					AHS.add(i);
				}
				break;

			case 9:
				// Rhythms 9, 14 and 22 add every matching beat, not just the start of a run.
				leak_beat.add(i);
				break_cur = false;
				break;

			case 10:
				if (non_beat.size() == 0 || cur_rhm != pre_rhm) {
					non_beat.add(i);
				}
				break;

			case 14:
				pair_pvc_count.add(i);
				break_cur = false;
				break;

			case 15:
				if (BIGEMINY.size() == 0 || cur_rhm != pre_rhm) {
					BIGEMINY.add(i);
				}
				break;

			case 16:
				if (TRIGEMINY.size() == 0 || cur_rhm != pre_rhm) {
					TRIGEMINY.add(i);
				}
				break;

			case 20:
				if (R_On_T_PVC.size() == 0 || pre_rhm != cur_rhm) {
					R_On_T_PVC.add(i);
				}
				break;

			case 22:
				AV.add(i);
				break_cur = false;
				break;

			case 23:
				if (AF.size() == 0 || pre_rhm != cur_rhm) {
					AF.add(i);
				}
				break;

			case 24:
				if (VR.size() == 0 || pre_rhm != cur_rhm) {
					VR.add(i);
				}
				break;

			default:
				break_cur = false;
				break;
			}
		}

		return break_cur;
	}
}
