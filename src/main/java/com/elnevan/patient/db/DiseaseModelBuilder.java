/*
 * Maps a disease description row to a DiseaseModel and back, covering the type plus the English
 * name, Chinese name and explanation text.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.measure.ecg.DiseaseModel;

public class DiseaseModelBuilder implements DatabaseBuilder<DiseaseModel>{

	@Override
	public DiseaseModel build(Cursor cursor) {
		// The id column holds the model's type, and deconstruct writes it back to the same column.
		int typeIndex=cursor.getColumnIndex("id");
		int disease_enIndex=cursor.getColumnIndex("disease_name_en");
		int disease_chIndex=cursor.getColumnIndex("disease_name_ch");
		int explainIndex=cursor.getColumnIndex("explain_content");
		
		DiseaseModel model=new DiseaseModel();
		model.setType(cursor.getInt(typeIndex));
		model.setDisease_en(cursor.getString(disease_enIndex));
		model.setDisease_ch(cursor.getString(disease_chIndex));
		model.setExplain(cursor.getString(explainIndex));
		return model;
	}

	@Override
	public ContentValues deconstruct(DiseaseModel model) {
		ContentValues values=new ContentValues();
		// Writing the type to id keeps it round-tripping through the column build reads.
		values.put("id", model.getType());
		values.put("disease_name_ch", model.getDisease_ch());
		values.put("disease_name_en", model.getDisease_en());
		values.put("explain_content", model.getExplain());
		
		return values;
	}
	
}
