/*
 * Maps medication plan history rows to MedicationPlanModel objects and back, using the same
 * comma-to-"@" dose swap as MedicationPlanBuilder. It also supplies the post_id hooks of
 * DataBaseHttpDataBuilder. Unlike the plan builder, it writes a cycle column and neither reads nor
 * writes zero_time.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.api.BaseMedicine;
import com.elnevan.patient.api.MedicationPlanModel;

public class MedicationPlanHistroyBuilder extends DataBaseHttpDataBuilder<MedicationPlanModel> {

    @Override
    public MedicationPlanModel build(Cursor query) {
        MedicationPlanModel model = new MedicationPlanModel();
        String doseStr = query.getString(query.getColumnIndex("dose_str"));
        model.setDoseStr(doseStr == null ? null : doseStr.replaceAll("@",","));
        model.setStart_time(query.getInt(query.getColumnIndex("start_time")));
        model.setIsrun(query.getInt(query.getColumnIndex("isruning")));
        model.setEndTime(query.getInt(query.getColumnIndex("end_time")));
        BaseMedicine medicine = DataBaseImpl.getDatabase().findBaseMedicineById(query.getInt(query.getColumnIndex("medication_id")));
        model.setBaseMedicine(medicine);
        return model;
    }

    @Override
    public ContentValues deconstruct(MedicationPlanModel t) {
        ContentValues contentValues = new ContentValues();
        // There is no guard here, so a null dose string throws out of deconstruct.
        // MedicationPlanBuilder instead skips the column in that case.
        String content = t.getDoseStr().replaceAll(",","@");
        contentValues.put("dose_str",content);
        // cycle is stored here, but build does not set cycle on the models it loads.
        contentValues.put("cycle",t.getCycle());
        contentValues.put("start_time",t.getStart_time());
        contentValues.put("isruning",t.getIsrun());
        contentValues.put("end_time",t.getEndTime());
        contentValues.put("medication_id",t.getBaseMedicine().getId());
        return contentValues;
    }

    @Override
    public MedicationPlanModel builderHttpData(Cursor query) {
        // No post_id check happens here; every row is built exactly as build does.
        return build(query);
    }

    @Override
    public ContentValues update(int post_id, MedicationPlanModel medicationPlanModel) {
        // Reuses deconstruct, so the dose string and medicine must both be non-null, then appends
        // the post_id.
        ContentValues contentValues = deconstruct(medicationPlanModel);
        contentValues.put("post_id",post_id);
       return contentValues;
    }
}
