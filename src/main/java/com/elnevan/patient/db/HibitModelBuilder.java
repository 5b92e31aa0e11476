/*
 * Maps a row of id and hibit_name to a HibitModel through its constructor and back, writing both
 * columns so a model round-trips unchanged.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.api.HibitModel;

public class HibitModelBuilder implements DatabaseBuilder<HibitModel>{

	@Override
	public HibitModel build(Cursor cursor) {
		int mId=cursor.getInt(cursor.getColumnIndex("id"));
		String hibit=cursor.getString(cursor.getColumnIndex("hibit_name"));
		HibitModel hibitModel=new HibitModel(mId, hibit);
		return hibitModel;
	}

	@Override
	public ContentValues deconstruct(HibitModel t) {
		ContentValues values=new ContentValues();
		values.put("id", t.getmId());
		values.put("hibit_name", t.getHibit());
		return values;
	}

}
