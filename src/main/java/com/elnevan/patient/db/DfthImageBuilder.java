/*
 * Maps an image record row to a DfthImage and back. build reads six columns, including id, into
 * the constructor, while deconstruct writes only five.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.api.DfthImage;

public class DfthImageBuilder implements DatabaseBuilder<DfthImage> {

    @Override
    public DfthImage build(Cursor cursor) {
        int mID = cursor.getInt(cursor.getColumnIndex("id"));
        String mImageUri = cursor.getString(cursor.getColumnIndex("image_uri"));
        String mBrowerUri = cursor.getString(cursor.getColumnIndex("brower_uri"));
        String mName = cursor.getString(cursor.getColumnIndex("name"));
        long mVersion = cursor.getLong(cursor.getColumnIndex("version"));
        String mDefaultUri = cursor.getString(cursor.getColumnIndex("default_uri"));
        // The constructor argument order must stay: id, image uri, browse uri, name, version,
        // default uri.
        DfthImage dfthImage = new DfthImage(mID, mImageUri, mBrowerUri, mName, mVersion, mDefaultUri);
        return dfthImage;
    }

    @Override
    public ContentValues deconstruct(DfthImage t) {
        ContentValues values = new ContentValues();
        // id is left out, so these values never set or change the id column.
        values.put("image_uri", t.getmImageUri());
        values.put("brower_uri", t.getmBrowerUri());
        values.put("name", t.getmName());
        values.put("version", t.getmVersion());
        values.put("default_uri", t.getmDefaultUri());
        return values;
    }
}
