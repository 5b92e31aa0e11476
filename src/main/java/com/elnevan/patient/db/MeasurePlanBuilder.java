/*
 * Converts between a measurement plan row and a MeasurePlanModel. build reads ten columns,
 * including the row id, into a new model, while deconstruct writes nine of them back and leaves id
 * out.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.api.MeasurePlanModel;

/**
 * 检测计划表
 */
public class MeasurePlanBuilder implements DatabaseBuilder<MeasurePlanModel>{

	@Override
	public MeasurePlanModel build(Cursor cursor) {
		MeasurePlanModel model=new MeasurePlanModel();
		int user_id_columnIndex=cursor.getColumnIndex("user_id");
		int day_time_columnIndex=cursor.getColumnIndex("day_time");
		int night_timeColumnIndex=cursor.getColumnIndex("night_time");
		int start_timeColumnIndex=cursor.getColumnIndex("start_time");
		int end_timeColumnIndex=cursor.getColumnIndex("end_time");
		int plan_idColumnIndex=cursor.getColumnIndex("id");
		int alarm_typeColumnIndex=cursor.getColumnIndex("alarm_time");
		int is_runColumnIndex=cursor.getColumnIndex("isrun");
		int is_get_data=cursor.getColumnIndex("is_get_data");
		int valid_columnIndex=cursor.getColumnIndex("valid");
		
		model.setDay_time(cursor.getInt(day_time_columnIndex));
		model.setNight_time(cursor.getInt(night_timeColumnIndex));
		// setStartTime takes a second flag, passed as false when loading from the database.
		model.setStartTime(cursor.getInt(start_timeColumnIndex),false);
		model.setEndTime(cursor.getInt(end_timeColumnIndex));
		model.setId(cursor.getInt(plan_idColumnIndex));
		model.setUser_id(cursor.getInt(user_id_columnIndex));
		// The alarm_time int is narrowed to short, so values past 32767 wrap; for example, 70000
		// would read back as 4464.
		model.setAlarmTime((short)cursor.getInt(alarm_typeColumnIndex));
		model.setIsGetPlanData(cursor.getInt(is_get_data));
		
		int isRun=cursor.getInt(is_runColumnIndex);
		// Only a stored 1 reads as running; deconstruct writes 1 or 0, so the flag round-trips.
		model.setRun(isRun==1?true:false);
		
		model.setValid(cursor.getInt(valid_columnIndex));
		return model;
	}

	@Override
	public ContentValues deconstruct(MeasurePlanModel t) {
		ContentValues values=new ContentValues();
		// There is no id here, so these values never set or change the plan's id column.
		values.put("start_time", t.getStartTime());
		values.put("end_time", t.getEndTime());
		values.put("user_id", t.getUser_id());
		values.put("day_time", t.getDay_time());
		values.put("night_time", t.getNight_time());
		values.put("alarm_time",t.getAlarmTime());
		values.put("isrun",t.isRun()?1:0);
		values.put("is_get_data", t.getIsGetPlanData());
		values.put("valid", t.getValid());
		return values;
	}

}
