/*
 * Loads fixed-size beat analysis records from a result file, reads the start time and length from
 * an ECG data file's header, then derives heart-rate statistics and lists of rhythm-episode
 * indices. The constructor runs these steps in order, and statistic2 passes each counted beat to
 * addRhythm, which appends record indices to the category lists. Any exception is only printed, so
 * a failure leaves later fields at their defaults.
 */
package com.elrinex.tkecg.ecg;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.nostra13.universalimageloader.utils.L;
import com.elnevan.patient.measure.ecg.DfthECGFormat;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 对Result进行分类计数
 * 
 */
public class ECGResultClassify {
	public static final String _TAG = "ECGResultClassify";
	int min_hr = 0; // 最小心跳 {2}
	int max_hr = 0; // 最大心跳 {3}

	int mean_hr; // 平均心跳 {4}
	int beat_count; // 心跳总数 {5}
	ArrayList<Integer> single_pvc = new ArrayList<Integer>(); // 单发室性早搏（PVC类）{6}
	ArrayList<Integer> pair_pvc_count = new ArrayList<Integer>(); // 成对室性早搏成对次数（PVC类） {7}
	ArrayList<Integer> BIGEMINY = new ArrayList<Integer>(); // 二联律（PVC类） {8}
	ArrayList<Integer> TRIGEMINY = new ArrayList<Integer>(); // 三联律（PVC类） {9}
	ArrayList<Integer> VT = new ArrayList<Integer>(); // 短阵（三到五联置）室性心动过速次数（PVC类）{10}
	ArrayList<Integer> AS = new ArrayList<Integer>(); // 房扑 {11}
	ArrayList<Integer> AHS = new ArrayList<Integer>(); // 房上性心动过速 {12}
	ArrayList<Integer> SS = new ArrayList<Integer>(); // 窦性心律过速 {13}
	ArrayList<Integer> single_SP = new ArrayList<Integer>(); // 单发室上性早搏(PVC类) {14}
	ArrayList<Integer> AT = new ArrayList<Integer>(); // 房颤 {15}
	ArrayList<Integer> ST = new ArrayList<Integer>(); // 窦速

	/**
	 * Bytes per stored record: a 1000-byte file gives 25 records, and a trailing partial record is
	 * ignored.
	 */
	private static final int RESULT_BYTE_COUNT = 40;
	ArrayList<Integer> AF = new ArrayList<Integer>(); // 房颤促发的室性异位搏动次数 {16}
	ArrayList<Integer> VR = new ArrayList<Integer>(); // 短阵（三到五差置）室性心动过速次数 {17}
	ArrayList<Integer> R_On_T_PVC = new ArrayList<Integer>(); // R on T PVC
	ArrayList<Integer> non_beat = new ArrayList<Integer>(); // 不适合分析 {18}
	ArrayList<Integer> leak_beat = new ArrayList<Integer>(); // 漏检查 {19}
	ArrayList<Integer> AV = new ArrayList<Integer>(); // 窃博 {20}

	int ecg_start_time;
	int ecg_length;

	ECGStroageResult[] result = null;
	int max_hr_time;
	int min_hr_time;

	public ECGResultClassify(String result_file, String data_file) {
		try {
			// Mode rw creates a missing file, so an absent path yields zero records rather than an
			// exception.
			RandomAccessFile rafile = new RandomAccessFile(result_file, "rw");
			int count = (int) (rafile.length() / RESULT_BYTE_COUNT);
			result = new ECGStroageResult[count];
			byte[] data = new byte[RESULT_BYTE_COUNT];
			for (int i = 0; i < count; i++) {
				rafile.read(data);
				result[i] = new ECGStroageResult(data, 0);
				// The first two records get heart rate 0, so they never enter the statistics.
				if (i == 0 || i == 1) {
					result[i]._hr = 0;
				}
			}
			rafile.close();

			// ---获取当前文件所包含的信息数----------------------------

			rafile = new RandomAccessFile(data_file, "rw");

			DfthECGFormat elf = new DfthECGFormat(rafile);

			ecg_start_time = elf._time;

			ecg_length = (int) elf.length(rafile) * 4;

			rafile.close();
			//---------------------------------------------------

			beatTypes(result);
			
			statistic2(result);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counts and logs the records with beat type 1; the count stays local and is not stored.
	 */
	private void beatTypes(ECGStroageResult[] data) {
		int v_count = 0;// 连续个数
		for (int i = 0; i < data.length; i++) {
			int v_cur = data[i]._beat_type;
			
			// 室性搏动
			if (v_cur == 1) {
				v_count++;
				L.e(ECGResultClassify.class.getSimpleName(), "v_cur-->"+i);

			}
		}
		
		L.e(ECGResultClassify.class.getSimpleName(), "v_count-->"+v_count);

	}

	public void statistic2(ECGStroageResult[] R_list) {
		mean_hr = 0;
		min_hr = 0;// 最小心跳
		max_hr = 0;// 最大心跳
		beat_count = R_list.length;// 心跳总数
		int hr_count = 0;// 参加统计的计数
		// Scanning starts at index 3, and the inner loop walks through a run of beats. Each beat
		// with a nonzero heart rate is counted, and the run continues only while addRhythm returns
		// true; a zero heart rate ends it.
		for (int i = 3; i < R_list.length; i++) {
			boolean calValue = true;
			while (calValue) {
				if (R_list[i]._hr != 0) {
					hr_count++;
					// A min_hr of 0 means no minimum has been set yet, so the first counted beat
					// sets it; max_hr accepts only rates below 300.
					if (min_hr == 0) {
						min_hr = R_list[i]._hr;
						min_hr_time = R_list[i]._Peak;
					} else if (R_list[i]._hr < min_hr && R_list[i]._hr != 0) {
						min_hr = R_list[i]._hr;
						min_hr_time = R_list[i]._Peak;
					}
					if (R_list[i]._hr > max_hr && R_list[i]._hr < 300) {
						max_hr = R_list[i]._hr;
						max_hr_time = R_list[i]._Peak;
					}
					mean_hr += R_list[i]._hr;

					calValue &= addRhythm(R_list, i, 1);
					if (calValue) {
						i++;
						// Stops two records before the end of the list, or at the end of the list.
						if (i == R_list.length - 2 || i >= R_list.length) {
							// After this break the for loop adds 1 again: with 10 records, a run
							// that reaches i = 8 resumes at 9, so record 8 is not examined.
							break;
						}
					}

				} else {
					calValue = false;
				}
			}
		}
		if (hr_count != 0) {
			// Truncated integer mean: a sum of 363 over 5 beats gives 72.
			mean_hr = (int) ((float) mean_hr / hr_count);// 平均心跳

		}

	}

	/**
	 * 添加分析结果类别
	 * 
	 * @param R_list
	 *            分析结构
	 * @param i
	 *            某个分析结果（异常 ）
	 * @param TAG
	 *            0 使用 _Rhythm，其它使用 _Rhythm2
	 */
	private boolean addRhythm(ECGStroageResult[] R_list, int i, int TAG) {
		// Returns true only for episode codes whose case keeps calValue, which tells statistic2 to
		// continue with the next record. Beat type -1, codes 9, 14 and 22, and any unlisted code
		// return false.
		boolean calValue = true;
		int Rhyhtm_200 = R_list[i]._beat_type;
		int last_Rhyhtm;
		int cur_Rhyhtm;
		// statistic2 always passes 1, so the _Rhythm2 values of this record and the previous one
		// are compared.
		if (TAG == 0) {
			last_Rhyhtm = R_list[i - 1]._Rhythm;
			cur_Rhyhtm = R_list[i]._Rhythm;
		} else {
			last_Rhyhtm = R_list[i - 1]._Rhythm2;
			cur_Rhyhtm = R_list[i]._Rhythm2;
		}
		// 未分析搏动之外的
		if (Rhyhtm_200 == -1) {
			calValue = false;
			return calValue;
		}
		// 图形能量图，判断出来的单发早搏。//单发早搏
		if (Rhyhtm_200 == 1) {
			single_pvc.add(i);
		}
		// 此搏动为决定性异位搏动
		if (Rhyhtm_200 == 2 && cur_Rhyhtm != 3) {
			single_SP.add(i);
		}

		// An episode code adds its index only when the list is empty or the previous record had a
		// different code. Each run is therefore stored once, by its first index: code 15 at
		// indices 5, 6 and 7 puts only 5 into BIGEMINY.
		switch (cur_Rhyhtm) {
		case 10:// 不适合分析
			if (non_beat.size() == 0 || last_Rhyhtm != cur_Rhyhtm) {
				non_beat.add(i);
			}
			break;
		case 9:// 漏背
			leak_beat.add(i);
			calValue = false;
			break;
		case 20:// R on T PVC
			if (R_On_T_PVC.size() == 0 || last_Rhyhtm != cur_Rhyhtm) {
				R_On_T_PVC.add(i);
			}
			break;
		case 15:// 二联率
			if (BIGEMINY.size() == 0
					|| (last_Rhyhtm != cur_Rhyhtm)) {
				BIGEMINY.add(i);
			}
			break;
		case 16:// 三联率
			if (TRIGEMINY.size() == 0 || last_Rhyhtm != cur_Rhyhtm) {
				TRIGEMINY.add(i);
			}
			break;
		case 6:// 窦速
			if (SS.size() == 0 || last_Rhyhtm != cur_Rhyhtm) {
				SS.add(i);
			}
			break;
		case 2:// 窦性
			if (ST.size() == 0
					|| (ST.size() != 0 && last_Rhyhtm != cur_Rhyhtm)) {
				ST.add(i);
			}
			break;
		case 14:// 成对室性早搏
			pair_pvc_count.add(i);
			calValue = false;
			break;
		case 3:// 房颤
			if (AT.size() == 0 || (last_Rhyhtm != cur_Rhyhtm)) {
				AT.add(i);
			}
			break;
		case 23:// 房颤侏发的室性异位搏动
			if (AF.size() == 0 || (last_Rhyhtm != cur_Rhyhtm)) {
				AF.add(i);
			}
			break;
		case 7:// 房上性心动过速
			if (AHS.size() == 0
					|| (AHS.size() != 0 && last_Rhyhtm != cur_Rhyhtm)) {
				AHS.add(i);
			}
			break;
		case 24:// 室颤
			if (VR.size() == 0 || (last_Rhyhtm != cur_Rhyhtm)) {
				VR.add(i);
			}
			break;
		case 22:// 窃博
			AV.add(i);
			calValue = false;
			break;
		default:// 正常

			calValue = false;
			break;

		}
		return calValue;
	}
}
