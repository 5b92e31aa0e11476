/*
 * Builds per-lead heart-rate and rhythm statistics for one recording from a result file of fixed
 * 40-byte beat records and the matching ECG data file. The constructor uses the data file header
 * and the first record to choose one or twelve leads, then rewinds and decodes each lead's records
 * in order. It then reads the start time and duration from the data file through DfthECGFormat.
 * Finally statistic2 runs addRhythm on each beat and doST on each lead to fill the per-lead lists.
 * Any exception is only printed, so fields set before the failure keep their values.
 */
package com.elnevan.patient.measure.ecg;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.mobliemonitor.measure.ecg.Utils;
import com.elnevan.patient.api.TimeUtils;

import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ECGResultClassify {
	/**
	 * One beat record is this many bytes, so a 4000-byte result file yields 100 beats and a
	 * trailing fragment shorter than 40 bytes is ignored.
	 */
	private static final int RESULT_BYTE_COUNT = 40;
	ECGResultClassifyResult[] classifyResult;
	int beat_count;
	int ecg_start_time;
	int ecg_length;	
	int ecg_end_time;
	
	public ECGResultClassify(String result_file,String data_file){
		try{
			int leadCount = 1;
			RandomAccessFile f = new RandomAccessFile(result_file,"rw");				
			int beat_count = (int) (f.length()/RESULT_BYTE_COUNT);			
			byte[] head_byte = new byte[100];
			FileInputStream fileINput = new FileInputStream(data_file);
			fileINput.read(head_byte);	
			byte[] t = new byte[RESULT_BYTE_COUNT];
			f.read(t);
			
			long time = (long)Utils.bytes2int(head_byte,16,true) * 1000;//毫秒数
			ECGStroageResult tmp = new ECGStroageResult(t,0);
			// One lead is the default; twelve is chosen only when the first record's _Axis is not
			// 0x55AA and the start time is before TimeUtils.getECGFileTime(), so an _Axis of
			// 0x55AA always means one lead.
			if(tmp._Axis!=0x55AA&&time < TimeUtils.getECGFileTime()){//12导联文件
				leadCount = 12;
			}
			
			classifyResult = new ECGResultClassify.ECGResultClassifyResult[leadCount];
			
			if(beat_count == 0){
				beat_count = 0;
			}
			// Per-lead result objects and their record arrays are created only when the file holds
			// at least one whole record.
			if(beat_count >0){
				for(int i=0;i<leadCount;i++){
					classifyResult[i] = new ECGResultClassifyResult();
					classifyResult[i].results = new ECGStroageResult[beat_count];					
				}	
			}		
			this.beat_count = beat_count;
			f.seek(0);
			for(int i=0;i<leadCount;i++){
				for(int j=0;j<beat_count;j++){
					f.read(t);	
					classifyResult[i].results[j] = new ECGStroageResult(t,0);
					// The first two beats get their rate zeroed, and statistic2 skips beats whose
					// _hr is 0.
					if(j == 0||j==1){
						classifyResult[i].results[j]._hr = 0;
					}					
				}
			}			
			f.close();		
			fileINput.close();
		
			f = new RandomAccessFile(data_file,"rw");
			DfthECGFormat format = new DfthECGFormat(f);			
			ecg_start_time = format._time;			
			// Duration in ms is sample count times the integer ms per sample, e.g. 250 Hz gives 4
			// ms, so 1000 samples give 4000 ms; the end time adds that duration in whole seconds
			// to the start.
			ecg_length = (int) format.length(f) * (1000/format._sampling);
			if(format._sampling != 0){
				ecg_end_time = ecg_start_time + ecg_length/1000;
			}
			f.close();
			
			statistic2(classifyResult);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds one lead's rate extremes with the _Peak where each occurred, plus lists of beat
	 * indices that addRhythm sorts by rhythm code and ST arrays gathered by doST.
	 */
	public class ECGResultClassifyResult{
		int mean_hr;
		int min_hr;
		int max_hr;
		ECGStroageResult[] results;
		int beat_count;
		int max_AF;
		int max_SS_hr;
		int max_SS_time;
		int max_ST_hr;
		int max_ST_time;
		int max_AHS_hr;
		int max_AHS_time;
		int max_AT_hr;
		int max_AT_time;
		int max_VT_hr;
		int max_VT_time;
		int max_non_beat;
		int max_AS_hr;
		int max_AS_time;
		int min_hr_time;
		int max_hr_time;
		int max_AV_time;
		int max_TRIGEMINY_time;
		int max_BIGEMINY_time;
		int max_VR_time;
		int max_R_On_T_PVC_time;
		
		int min_ST_hr;
		int min_SS_hr;
		int min_AHS_hr;
		int min_AT_hr;
		int min_VT_hr;
		int min_AS_hr;
		
		ArrayList<Integer[]>st_low = new ArrayList<Integer[]>();
		ArrayList<Integer[]>st_high = new ArrayList<Integer[]>();
		ArrayList<short[]>st = new ArrayList<short[]>();
		ArrayList<Short>light_left_axis = new ArrayList<Short>();
		ArrayList<Short>left_axis = new ArrayList<Short>();
		ArrayList<Short>marked_right_axis = new ArrayList<Short>();
		ArrayList<Short>right_axis = new ArrayList<Short>();
		ArrayList<Integer>single_pvc = new ArrayList<Integer>();
		ArrayList<Integer>pair_pvc_count = new ArrayList<Integer>();
		ArrayList<Integer>BIGEMINY = new ArrayList<Integer>();
		ArrayList<Integer>TRIGEMINY = new ArrayList<Integer>();
		ArrayList<Integer>VT = new ArrayList<Integer>();
		
		ArrayList<Integer>single_SP = new ArrayList<Integer>();
		ArrayList<Integer>AT = new ArrayList<Integer>();
		ArrayList<Integer>ST = new ArrayList<Integer>();
		ArrayList<Integer>AV = new ArrayList<Integer>();
		
		ArrayList<Integer>non_beat = new ArrayList<Integer>();
		ArrayList<Integer>leak_beat = new ArrayList<Integer>();
		ArrayList<Integer>AS = new ArrayList<Integer>();
		ArrayList<Integer>AHS = new ArrayList<Integer>();
		ArrayList<Integer>SS = new ArrayList<Integer>();
		ArrayList<Integer>AF = new ArrayList<Integer>();
		ArrayList<Integer>VR = new ArrayList<Integer>();
		ArrayList<Integer>R_On_T_PVC = new ArrayList<Integer>();//RonT
		
	}
	
	/**
	 * Skips leads without records. Rate statistics use beats from index 5 onward with nonzero _hr
	 * that are more than ten beats past the last non-beat (_beat_type -1).
	 */
	public void statistic2(ECGResultClassifyResult[] classifyResult){
		for(ECGResultClassifyResult r:classifyResult){
			if(r.results == null){
				continue;
			}else{
				r.mean_hr = 0;
				r.min_hr = 0;
				r.max_hr = 0;
				
				int mean_hr_count = 0;
				int last_non_beat = Integer.MAX_VALUE;
				for(int i=5;i<r.results.length;i++){			
					if(r.results[i]._hr == 0){
						continue;
					}
							
					if(r.results[i]._beat_type == -1){
						last_non_beat = i;
					}else{
						//后1个心博之前10个心博内没有非心博						
						if(i - last_non_beat > 10 || last_non_beat == Integer.MAX_VALUE){
							mean_hr_count++;
							last_non_beat = Integer.MAX_VALUE;
							if(r.min_hr == 0){
								r.min_hr = r.results[i]._hr;
								r.min_hr_time = r.results[i]._Peak;
							}else if(r.results[i]._hr < r.min_hr){
								r.min_hr = r.results[i]._hr;
								r.min_hr_time = r.results[i]._Peak;
							}
							
							// Rates of 300 or more never become the maximum, though they still
							// count toward the minimum and the mean.
							if(r.results[i]._hr > r.max_hr && r.results[i]._hr < 300){
								r.max_hr = r.results[i]._hr;
								r.max_hr_time = r.results[i]._Peak;
							}
							
							r.mean_hr += r.results[i]._hr;
						}
										
						// Every beat that is not a non-beat is classified, even outside the rate
						// window. A beat filed as an arrhythmia at the second-to-last index stops
						// the loop.
						if(addRhythm(r,i,1)){															
							if(i == r.results.length-2){//结尾出现了心律失常
								break;
							}
						}
					}														
				}//for
				
				if(mean_hr_count !=0){
					// The sum is divided as a float and truncated: 72, 75 and 77 sum to 224, and
					// 224/3 = 74.67 stores 74.
					r.mean_hr = (int) (r.mean_hr/(float) mean_hr_count);
				}				
				doST(r);
			}
		}	
	}
	
	/*
	 * 统计ST段信息
	 */
	private void doST(ECGResultClassifyResult r){
		// Starts at beat 1 and adds a beat's whole _ST array once for each entry equal to 0x1d or
		// 0x1b, so one beat can appear several times.
		for(int i=1;i<r.results.length;i++){
			for(int j=0;j<r.results[i]._ST.length;j++){
				int t = r.results[i]._ST[j];
				if(t==0x1d||t == 0x1b){
					r.st.add(r.results[i]._ST);	
				}
			}
		}
	}
	
	/**
	 * time 0 selects _Rhythm, any other value _Rhythm2, and only the current beat's code is kept.
	 * Returns false for non-beats and codes 9, 14, 22 or unlisted codes. Code 10 is filed and
	 * still returns true.
	 */
	private boolean addRhythm(ECGResultClassifyResult r,int i,int time){
		int rhythm = 0;
		int beat_type = r.results[i]._beat_type;
		if(time == 0){
			rhythm = r.results[i-1]._Rhythm;
			rhythm = r.results[i]._Rhythm;
		}else{
			rhythm = r.results[i-1]._Rhythm2;
			rhythm = r.results[i]._Rhythm2;
		}
		
		boolean add = true;
		if(beat_type == -1){
			add = false;
		}else{
			// beat_type 1 and 2 are recorded separately from the rhythm switch, so one beat can be
			// in single_pvc or single_SP and also in a rhythm list.
			if(beat_type == 1){//单源性早搏
				r.single_pvc.add(i);
			}
				
			if(beat_type == 2&&rhythm!=3){//房性早搏3 AT 异位性心动过速
				r.single_SP.add(i);
			}
				
			switch(rhythm){						
				case 2://ST 窦性心动过速
					r.ST.add(i);
					break;
				case 3://AT
					r.AT.add(i);
					break;							
				case 6://SS
					r.SS.add(i);
					break;
				case 7://AHS
					r.AHS.add(i);
					break;
				case 9:
					r.leak_beat.add(i);
					add = false;
					break;
				case 10:{
					r.non_beat.add(i);
				}
				break;
				case 14://0x0e
					r.pair_pvc_count.add(i);
					add = false;
					break;
				case 15://bigeminy
					r.BIGEMINY.add(i);
					break;
				case 16://trigeminy
					r.TRIGEMINY.add(i);
					break;
				case 20://RonT_PVC
					r.R_On_T_PVC.add(i);
					break;
				case 22://AV
					r.AV.add(i);
					add = false;
					break;
				case 23://AF
					r.AF.add(i);
					break;
				case 24://VR
					r.VR.add(i);
					break;
				default:{
					add = false;
				}
				break;
			}								
		}
		return add;
	}
	
	
			
}
