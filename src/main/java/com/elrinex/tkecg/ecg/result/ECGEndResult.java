/*
 * Turns one finished ECG measurement into a report string and stores it. Construction through
 * Result can first save the data with addDataToDataBase; processData later builds the text.
 * processData formats the measure time into the inherited measureTime field, decodes the rhythm
 * bytes from the ECGLocal captured at construction, and releases the acquisition registered under
 * "TKECG_H01". The static measuretTime helper turns a millisecond duration into hour, minute and
 * second text.
 */
package com.elrinex.tkecg.ecg.result;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.elrinex.tkecg_h01.ecg.ECGData;
import com.elrinex.tkecg_h01.ecg.ECGLocal;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.ECGDiagnoticList;
import com.elnevan.patient.measure.ecg.STParse;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.sync.SyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * 心电测量数据结果
 *
 */
public class ECGEndResult extends Result<ECGData, String> {

    /**
     * Assigned only after the superclass constructor returns, so it is still null while
     * addDataToDataBase runs inside super().
     */
    private ECGLocal mLocal;

    public ECGEndResult(ECGData data) {
        super(data);
        mLocal = data.getLocal();
    }

    public ECGEndResult(ECGData data, boolean add) {
        super(data, add);
        mLocal = data.getLocal();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String processData() {
        // 处理数据
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // The stored value becomes the inherited measureTime, so Result.getMeasureTime returns
        // this formatted text only after processData has run.
        Date date = new Date(data.getMeasureTime());
        measureTime = format.format(date);
        StringBuilder builder = new StringBuilder(DfthMonitorApplication.getStringRes(R.string.service_report));
        byte[] buffer = mLocal.getECGResult();
        String content = STParse.getStringByRhythm(buffer);
        // When the decoded rhythm text equals the ecg_result3 resource string, the
        // ECGDiagnoticList disease name for entry 1 is appended in its place.
        if (content.equals(DfthMonitorApplication
                .getStringRes(R.string.ecg_result3))) {
            builder.append(ECGDiagnoticList.getInstance(
                    DfthMonitorApplication.getInstance()).getDiseaseName(1));
        } else {
            // Otherwise the last character of the decoded text is dropped before appending, so
            // content must hold at least one character here.
            builder.append(content.substring(0, content.length() - 1));
        }
        // 释放蓝牙
        if (BluetoothCreateManager.getManager().getAcquisition(
                "TKECG_H01") != null) {
            // The null check keeps release from running when no acquisition is registered under
            // that name.
            BluetoothCreateManager.getManager()
                    .getAcquisition("TKECG_H01")
                    .release();
        }
        return builder.toString();
    }

    @Override
    public void addDataToDataBase() {
        // The cast requires the ECGData instance to also implement IData; the item is added to
        // local storage first, then handed to SyncManager.postData.
        ECGStorageData ecgStorageData = new ECGStorageData((IData) data);
        ecgStorageData.setLines(1);
        data.getDataStorage().addItem(ecgStorageData);
        SyncManager.postData(ecgStorageData, null);
    }

    /**
     * Example: 3725000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min, so "1", "2" and
     * "5" are appended with their unit strings. Hours wrap at 24, zero parts are skipped, and
     * under one second yields an empty string.
     */
    public static String measuretTime(long time) {
        int second = (int) (time / 1000);
        int minute = second / 60;
        second = second % 60;
        int hour = minute / 60;
        minute = minute % 60;
        hour = hour % 24;
        StringBuilder stringBuilder = new StringBuilder();
        if (hour != 0) {
            stringBuilder.append(hour).append(
                    DfthMonitorApplication.getStringRes(R.string.hour));
        }
        if (minute != 0) {
            stringBuilder.append(minute).append(
                    DfthMonitorApplication.getStringRes(R.string.minute));
        }
        if (second != 0) {
            stringBuilder.append(second).append(
                    DfthMonitorApplication.getStringRes(R.string.second));
        }
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public ECGLocal getLocal() {
        return mLocal;
    }

}
