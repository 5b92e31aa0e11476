package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.alarm.AlarmModel;

/**
 * 闹钟存储类
 */
public class AlarmBuilder implements DatabaseBuilder<AlarmModel>{

	/**
	 * medication_id holds ids joined by "@"; each part must parse as an int or
	 * NumberFormatException is thrown.
	 */
	@Override
	public AlarmModel build(Cursor cursor) {
		AlarmModel model=new AlarmModel();
		int timeIndex=cursor.getColumnIndex("time");
		int medtation_idIndex=cursor.getColumnIndex("medication_id");
		int timekeyIndex=cursor.getColumnIndex("time_key");
		
		model.setTime(cursor.getLong(timeIndex));
		
		// An empty stored string would split to one empty part, so it is read back as an empty id
		// list.
		String stored=cursor.getString(medtation_idIndex);
		String[] s=stored.length()==0 ? new String[0] : stored.split("@");
		int[] ids=new int[s.length];
		
		for (int i = 0; i < s.length; i++) {
			ids[i]=Integer.parseInt(s[i]);
		}
		model.setContent(ids);
		
		model.setTimeKey(cursor.getString(timekeyIndex));
		
		return model;
	}

	@Override
	public ContentValues deconstruct(AlarmModel model) {
		ContentValues values=new ContentValues();
		values.put("time",model.getTime());
		
		int[] ids = model.getContent();
		String content="";
		for (int i = 0; i < ids.length; i++) {
			content+=String.valueOf(ids[i])+"@";
		}
		// drop the trailing separator only, ids stay "@"-separated for build()
		if (content.endsWith("@")) {
			content=content.substring(0, content.length()-1);
		}
		values.put("medication_id", content);
		values.put("time_key", model.getTimeKey());
		return values;
	}
	
}
