package com.elnevan.patient.welcome.model;

import android.content.ContentValues;
import android.database.Cursor;

public class PictureModelBuilder {

	public PictureModelBuilder() {
	}

	/**
	 * Reads one row at the cursor's current position; the caller must move the cursor first.
	 * Columns are read by name, so the query must select all nine.
	 */
	public PictureModel build(Cursor cursor) {
		PictureModel model = new PictureModel();

		model.setId(cursor.getInt(cursor.getColumnIndex("id")));
		model.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		model.setType(cursor.getInt(cursor.getColumnIndex("type")));
		model.setUrlPath(cursor.getString(cursor.getColumnIndex("url_path")));
		model.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
		model.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
		model.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
		model.setUsage(cursor.getString(cursor.getColumnIndex("usage")));
		model.setSize(cursor.getInt(cursor.getColumnIndex("size")));
		return model;
	}

	/**
	 * Inverse of build, using the same column names, so a row written here reads back into an
	 * equal model.
	 */
	public ContentValues deconstruct(PictureModel model) {
		ContentValues cv = new ContentValues();
		cv.put("position", model.getPosition());
		cv.put("url_path", model.getUrlPath());
		cv.put("local_path", model.getLocalPath());
		cv.put("type", model.getType());
		// Times are millisecond timestamps, stored and read back as longs.
		cv.put("start_time", Long.valueOf(model.getStartTime()));
		cv.put("end_time", Long.valueOf(model.getEndTime()));
		cv.put("usage", model.getUsage());
		cv.put("size", model.getSize());
		return cv;
	}
}
