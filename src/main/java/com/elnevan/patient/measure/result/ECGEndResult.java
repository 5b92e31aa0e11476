/*
 * Turns a finished ECG measurement into a one-line summary and saves it. The Result constructor
 * calls addDataToDataBase first, which stores a record and posts it for syncing. Later,
 * processData formats the measure time and builds the text from duration, heart rate and rhythm
 * description. It also releases the two named ECG acquisitions, so calling it ends those device
 * sessions.
 */
package com.elnevan.patient.measure.result;

import android.os.Parcel;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.measure.ecg.ECGLocal;
import com.elnevan.patient.measure.ecg.STParse;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.sync.SyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ECGEndResult extends Result<ECGData,String>{

	private ECGLocal mLocal;
    public ECGEndResult(ECGData data) {
		super(data);
	}

	@Override
	public void addDataToDataBase() {
		//添加到数据库

		ECGStorageData ecgStorageData= new ECGStorageData(data);
		// Every stored record is marked with 12 lines.
		ecgStorageData.setLines(12);
		// The record is added to local storage before it is handed to SyncManager.
		data.getDataStorage().addItem(ecgStorageData);
		//加入到网络请求
		SyncManager.postData(ecgStorageData,null);
	}

	@Override
	public String processData() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");	
		Date date = new Date(data.getMeasureTime());
		// Sets the inherited measureTime, so getMeasureTime returns null until processData has
		// run.
		measureTime = sdf.format(date);
		StringBuilder sb = new StringBuilder();

        sb.append(DfthMonitorApplication.getStringRes(R.string.ecg_result1));
		// Duration in milliseconds, from start to end of the measurement.
		long interval = data.getEndTime()-data.getMeasureTime();
		sb.append(measuretTime(interval)).append(", ");
        sb.append(DfthMonitorApplication.getStringRes(R.string.ecg_result2));
		sb.append(data.get_hr()).append(" bpm").append(", ");
		byte []buffer = data.getResultBuffer(true);//获取ECG结果数据
		String temp = STParse.getStringByRhythm(buffer);
		// A rhythm text equal to the ecg_result3 string is appended alone. Any other text is
		// wrapped between the ecg_result4 and ecg_result5 strings.
		if (temp.equals(DfthMonitorApplication.getStringRes(R.string.ecg_result3))){
			sb.append(temp);
		}else{
			sb.append(DfthMonitorApplication.getStringRes(R.string.ecg_result4)).append(temp).append(DfthMonitorApplication.getStringRes(R.string.ecg_result5));
		}

		/**
		 * 断开所有心电设备连接
		 */
        if(BluetoothCreateManager.getManager().getAcquisition("TKECG-70") != null) {
        	BluetoothCreateManager.getManager().getAcquisition("TKECG-70").release();
        }
        if(BluetoothCreateManager.getManager().getAcquisition("TKECG_H01") != null) {
        	BluetoothCreateManager.getManager().getAcquisition("TKECG_H01").release();
        }
		return sb.toString();
	}
	
	/**
	 * Example: 3725000 ms becomes 3725 s, so minute is 62 and second is 5. Then hour is 1 and
	 * minute is 2, giving "1" hour, "2" minute, "5" second with the resource units. Zero parts are
	 * skipped, so anything under one second returns an empty string. Hours wrap at 24, so whole
	 * days are dropped.
	 */
	public static String measuretTime(long time){
		int timer = (int) (time/1000);
		int minute = timer/60;
		int second = timer%60;
		int hour = minute/60;
		minute %= 60;
		hour %= 24;
		StringBuilder sb = new StringBuilder();
		
		if(hour != 0){
			sb.append(hour).append(DfthMonitorApplication.getStringRes(R.string.hour));
		}
		if(minute != 0){
			sb.append(minute).append(DfthMonitorApplication.getStringRes(R.string.minute));
		}
		if(second != 0){
			sb.append(second).append(DfthMonitorApplication.getStringRes(R.string.second));
		}
		
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
	
	}

	public ECGLocal getLocal() {
		return mLocal;
	}

}
