/*
 * Builds the result for blood-pressure data. Construction saves the data to the database and
 * NIBPUtils, then sends task 104. processData only formats the first reading's time and returns
 * the data unchanged.
 */
package com.elnevan.patient.measure.result;

import android.os.Parcel;

import com.elnevan.patient.api.NIBPUtils;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.measure.nibp.NibpData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NibpResult extends Result<NibpData,NibpData>{

    public NibpResult(NibpData data) {
        super(data);

    }

    @Override
    public void addDataToDataBase() {
        DataBaseImpl.getDatabase().addNibpData(data);
        NIBPUtils.addNibpData(data);
        SendTaskManager.getInstance(null).sendTask(104, null);
    }

    @Override
    public NibpData processData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // Needs at least one reading, or get(0) throws.
        Date date = new Date(data.getData().get(0).getMeasureTime());
        measureTime = sdf.format(date);
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {

    }

}
