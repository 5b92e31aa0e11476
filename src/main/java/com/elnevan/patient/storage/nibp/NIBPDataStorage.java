/*
 * Stores NIBPStorageData records as rows of the "nibp" table in the shared app database through
 * NibpStorageDataBuilder. The file-oriented parts of IDataStorage do nothing here: write returns
 * false and both filename getters return null.
 */
package com.elnevan.patient.storage.nibp;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elnevan.patient.api.User;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.storage.IDataStorage;
import com.elnevan.patient.storage.NIBPStorageData;

import java.io.IOException;
import java.io.OutputStream;

public class NIBPDataStorage implements IDataStorage<NIBPStorageData> {
    OutputStream _file = null;

    private long createTime = 0L;

    public NIBPDataStorage(long recTime) {
        this.createTime = recTime;
    }

    @Override
    public boolean write(Object obj) {
        return false;
    }

    @Override
    public void close() {
        // Closes the stream when present and clears the field in finally even if close throws, so
        // a second call does nothing.
        if(_file!=null)
            try {
                _file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        finally {
            _file=null;
        }
    }

    @Override
    public String getDataFilename() {
        return null;
    }

    @Override
    public String getResultFilename() {
        return null;
    }


    OutputStream _createFile(User clientInfo) {
        return _file;
    }

    @Override
    public void addItem(NIBPStorageData data) {
        // Each item becomes one insert on the shared database; the builder sets post_id to -1
        // whatever the item holds.
        SQLiteDatabase db = DataBaseImpl.getDatabase().getDb();
        ContentValues values = new NibpStorageDataBuilder().deconstruct(data);
        db.insert("nibp",null,values);
    }

}
