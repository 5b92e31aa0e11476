/*
 * Records photos in the photo table, treating the local path as the identity of a photo. It works
 * through one lazily created instance that uses DataBaseImpl's shared database.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnevan.patient.api.Photo;

public class PhotoHelper {
    public static PhotoHelper helper;

    private PhotoHelper() {

    }

    /**
     * The first call creates the instance; later calls return that same instance.
     */
    public static PhotoHelper getHelper() {
        if (helper == null) {
            helper = new PhotoHelper();
        }
        return helper;
    }

    public void addPhoto(Photo photo) {
        // Duplicates are judged by local_path alone, so a photo with a known local path but a
        // different URL is not inserted.
        if (!IsPhotoExists(photo)) {
            SQLiteDatabase db = DataBaseImpl.getDatabase().getDb();
            ContentValues values = new ContentValues();
            values.put("url_path", photo.getmUrlPath());
            values.put("local_path", photo.getmLocalPath());
            db.insert("photo", null, values);
        }
    }

    public void updatePhoto() {

    }

    public void deletePhoto() {

    }

    public boolean IsPhotoExists(Photo photo) {
        SQLiteDatabase db = DataBaseImpl.getDatabase().getDb();
        Cursor cursor = db.rawQuery("select * from photo where local_path = ? ",
                new String[] { photo.getmLocalPath() + "" });
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
