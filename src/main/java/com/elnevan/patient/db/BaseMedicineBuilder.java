/*
 * Converts between a medicine dictionary row and a BaseMedicine. It reads the current cursor row
 * into a new model and writes a model back out as column values, and both directions use the same
 * six columns.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.api.BaseMedicine;

public class BaseMedicineBuilder implements DatabaseBuilder<BaseMedicine>{

	@Override
	public BaseMedicine build(Cursor cursor) {
		int id=cursor.getInt(cursor.getColumnIndex("id"));
		String name_cn=cursor.getString(cursor.getColumnIndex("name"));
		String name_aliase=cursor.getString(cursor.getColumnIndex("aliase"));
		String name_en=cursor.getString(cursor.getColumnIndex("engName"));
		String name_vs_uk=cursor.getString(cursor.getColumnIndex("vsName"));
		// The query must select these six columns under exactly these names, since each is looked
		// up by name.
		int medication_id=cursor.getInt(cursor.getColumnIndex("medication_id"));
		
		BaseMedicine model=new BaseMedicine();
		model.setId(id);model.setMedicationId(medication_id);
		model.setMedicationNameCN(name_cn);
		model.setMedicationNameAliase(name_aliase);
		// engName feeds the UK name and vsName the UK alias, matching deconstruct.
		model.setMedicationNameUK(name_en);
		model.setMedicationNameAliaseUk(name_vs_uk);
		return model;
	}

	@Override
	public ContentValues deconstruct(BaseMedicine t) {
		ContentValues values=new ContentValues();
		// id is written too, so these values can set the row's id.
		values.put("id",t.getId());
		values.put("medication_id", t.getMedicationId());
		values.put("name", t.getMedicationNameCN());
		values.put("aliase", t.getMedicationNameAliase());
		values.put("engName",t.getMedicationNameUK());
		values.put("vsName", t.getMedicationNameAliaseUk());
		return values;
	}

}
