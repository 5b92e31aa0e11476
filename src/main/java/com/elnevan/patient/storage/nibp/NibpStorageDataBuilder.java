/*
 * Converts NIBPStorageData to and from the same eight columns: build reads one cursor row into an
 * object, and deconstruct produces the values for an insert.
 */
package com.elnevan.patient.storage.nibp;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.db.DatabaseBuilder;
import com.elnevan.patient.storage.NIBPStorageData;

public class NibpStorageDataBuilder implements DatabaseBuilder<NIBPStorageData> {


    @Override
    public NIBPStorageData build(Cursor query) {
        NIBPStorageData data =  new NIBPStorageData();
        int user_id = query.getInt(query.getColumnIndex("user_id"));
        int ssy = query.getInt(query.getColumnIndex("ssy"));
        int szy = query.getInt(query.getColumnIndex("szy"));
        long measuretime = query.getLong(query.getColumnIndex("measuretime"));
        int beat = query.getInt(query.getColumnIndex("beat"));
        int plan_id = query.getInt(query.getColumnIndex("plan_id"));
        int type = query.getInt(query.getColumnIndex("type"));
        int post_id = query.getInt(query.getColumnIndex("post_id"));

        data.setMeasuretime(measuretime);
        data.setSsy(ssy);
        data.setSzy(szy);
        data.setUser_id(user_id);
        data.setPost_id(post_id);
        data.setIsSingle(type);
        data.setPlan_id(plan_id);
        data.setBeat(beat);

        return data;
    }

    @Override
    public ContentValues deconstruct(NIBPStorageData nibpStorageData) {
        ContentValues values = new ContentValues();
        values.put("ssy",nibpStorageData.getSsy());
        values.put("szy",nibpStorageData.getSzy());
        values.put("beat",nibpStorageData.getBeat());
        values.put("measuretime",nibpStorageData.getMeasuretime());
        values.put("user_id",nibpStorageData.getUser_id());
        values.put("plan_id",nibpStorageData.getPlan_id());
        values.put("type",nibpStorageData.getIsSingle());
        // post_id is always written as -1, ignoring the object's own value, so a freshly inserted
        // row read back through build reports -1.
        values.put("post_id",-1);

        return values;
    }
}
