/*
 * Keeps welcome-page picture records in a SQLite table, one row per picture with its remote URL,
 * local path, type, position and validity window. Access goes through a single lazily created
 * instance bound to the application. Lookups return the newest row valid at a given time for a
 * type and position, and downloads write the local path back by row id.
 */
package com.elnevan.patient.welcome.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrinex.tkecg.util.IOUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.welcome.model.PictureModel;
import com.elnevan.patient.welcome.model.PictureModelBuilder;

public class DataBaseImple extends SQLiteOpenHelper {
    private static final String DB_NAME = "dfth_welcome_page";
    private static final int VERSION = 20;
    public static final String TABLE_PICTURE_WELCOME_PAGE = "welcome_page";

    public static DataBaseImple _impl = null;

    public DataBaseImple(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private DataBaseImple(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public static DataBaseImple getDatabase() {
        // Created on the first getDatabase call and reused afterwards.
        if (_impl == null) {
            _impl = new DataBaseImple(DfthMonitorApplication.getInstance());
        }
        return _impl;
    }

    public SQLiteDatabase getDb() {
        // Every read and write uses the writable handle; SQLiteOpenHelper keeps it open once
        // created, so repeated calls reuse one connection.
        return getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS welcome_page (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url_path vchar(300), " +
                "local_path vchar(300), " +
                "type INTEGER, " +
                "start_time INTEGER, " +
                "end_time INTEGER, " +
                "usage vchar(2000), " +
                "size INTEGER ," + "position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public PictureModel getPictureModels(long time, int type, int position) {
        Cursor cursor = null;
        SQLiteDatabase db = getDb();
        try {
            // Matches rows whose window contains time, with type and position bound as arguments,
            // newest start first. For example, at time 1500 with windows 1000–2000 and 1200–1800,
            // the 1200 row wins.
            cursor = db.rawQuery("select * from welcome_page where start_time <= " + time + " and end_time >= " + time + " and type = ? and position = ?  order by start_time desc limit 1", new String[]{String.valueOf(type), String.valueOf(position)});
            // No match returns null, which callers treat as nothing cached.
            if (cursor.getCount() <= 0) {
                return null;
            }
            // Moves onto the single row before building the model; the cursor is closed in finally
            // on every path.
            cursor.moveToNext();
            PictureModel model = new PictureModelBuilder().build(cursor);
            return model;
        } finally {
            IOUtils.close(cursor);
        }
    }

    public void updatePictureLocalPath(PictureModel localModel) {
        SQLiteDatabase db = getDb();
        // Updates only the row with the model's id; a model without a matching id changes nothing.
        db.execSQL("update welcome_page set local_path = ? where id  = ?", new String[]{String.valueOf(localModel.getLocalPath()), String.valueOf(localModel.getId())});
    }
}
