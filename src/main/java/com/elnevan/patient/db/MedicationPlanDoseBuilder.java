/*
 * Converts dose entries to MedicationPlanDoseModel objects and back. Each entry is tied to its
 * plan by medication_plan_id and carries a time and a dose.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.api.MedicationPlanDoseModel;

public class MedicationPlanDoseBuilder implements DatabaseBuilder<MedicationPlanDoseModel> {

    @Override
    public MedicationPlanDoseModel build(Cursor query) {
        MedicationPlanDoseModel model = new MedicationPlanDoseModel();
        model.setId(query.getInt(query.getColumnIndex("id")));
        model.setMedicationPlanId(query.getInt(query.getColumnIndex("medication_plan_id")));
        model.setTime(query.getInt(query.getColumnIndex("time")));
        model.setDose(query.getInt(query.getColumnIndex("dose")));
        return model;
    }

    @Override
    public ContentValues deconstruct(MedicationPlanDoseModel t) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("medication_plan_id",t.getMedicationPlanId());
        contentValues.put("time",t.getTime());
        contentValues.put("dose",t.getDose());
        // An id of zero or less is left out of the values. So a new entry carries no id column,
        // while an existing entry, such as id 7, keeps its key when written.
        if(t.getId()>0){
            contentValues.put("id",t.getId());
        }
        return contentValues;
    }
}
