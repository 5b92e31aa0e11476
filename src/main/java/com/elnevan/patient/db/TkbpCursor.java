/*
 * Wraps a Cursor so that it reopens itself after being closed. Nearly every call first checks the
 * wrapped cursor. If that cursor is closed, the wrapper invokes the stored Method on
 * DataBaseImpl's database to get a fresh cursor, then forwards the call. The Method must take no
 * arguments and return a Cursor, since it is invoked with none and its result is cast. close and
 * isClosed act on the current cursor without reopening it, so a closed wrapper reports closed
 * until some other call brings it back.
 */
package com.elnevan.patient.db;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TkbpCursor implements Cursor {
    /**
     * The current underlying cursor, replaced by check whenever it is found closed.
     */
    private Cursor cursor;
    /**
     * The query method re-run on the database to produce a replacement for a closed cursor.
     */
    private Method method;

    public TkbpCursor(Cursor cursor, Method method) {
        this.cursor = cursor;
        this.method = method;
    }

    /**
     * Reflection errors are only printed. The closed cursor is then kept, and the forwarded call
     * runs against it.
     */
    private void check(){
        if(cursor.isClosed()){
            try {
                // The replacement is a fresh query result, positioned before the first row, so the
                // row position held before the close is lost. A caller that was on row 3 must move
                // again, for example with moveToPosition(3), before reading.
                cursor = (Cursor)method.invoke(DataBaseImpl.getDatabase());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        check();
        // After a reopen, the count reflects the table as it is now, not the count seen before the
        // close.
        return cursor.getCount();
    }

    @Override
    public int getPosition() {
        check();
        return cursor.getPosition();
    }

    @Override
    public boolean move(int offset) {
        check();
        // The offset is relative to the current cursor. After a reopen it counts from before the
        // first row, so move(1) lands on row 0.
        return cursor.move(offset);
    }

    @Override
    public boolean moveToPosition(int position) {
        check();
        return cursor.moveToPosition(position);
    }

    @Override
    public boolean moveToFirst() {
        check();
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        check();
        return cursor.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        check();
        return cursor.moveToNext();
    }

    @Override
    public boolean moveToPrevious() {
        check();
        return cursor.moveToPrevious();
    }

    @Override
    public boolean isFirst() {
        check();
        return cursor.isFirst();
    }

    @Override
    public boolean isLast() {
        check();
        return cursor.isLast();
    }

    @Override
    public boolean isBeforeFirst() {
        check();
        return cursor.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() {
        check();
        return cursor.isAfterLast();
    }

    @Override
    public int getColumnIndex(String columnName) {
        check();
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        check();
        return cursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        check();
        return cursor.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        check();
        return cursor.getColumnNames();
    }

    @Override
    public int getColumnCount() {
        check();
        return cursor.getColumnCount();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        check();
        return cursor.getBlob(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        check();
        return cursor.getString(columnIndex);
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        check();
        cursor.copyStringToBuffer(columnIndex, buffer);
    }

    @Override
    public short getShort(int columnIndex) {
        check();
        return cursor.getShort(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        check();
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        check();
        return cursor.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        check();
        return cursor.getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        check();
        return cursor.getDouble(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        check();
        return cursor.isNull(columnIndex);
    }

    @Override
    public void deactivate() {
        check();
        // Deactivating goes through check, so a closed cursor is first reopened, only to be
        // deactivated.
        cursor.deactivate();
    }

    @Override
    @Deprecated
    public boolean requery() {
        check();
        return cursor.requery();
    }

    /**
     * close skips check, so closing never triggers a new query, and an already closed cursor is
     * not closed a second time.
     */
    @Override
    public void close() {
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public boolean isClosed() {
        // Reports the wrapped cursor's state directly, without reopening it.
        return cursor.isClosed();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Observers attach to the current cursor. A cursor created later by a reopen does not
        // carry them.
        check();
        cursor.registerContentObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        check();
        cursor.unregisterContentObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        check();
        cursor.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        check();
        cursor.unregisterDataSetObserver(observer);
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        check();
        cursor.setNotificationUri(cr,uri);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        check();
        return cursor.getWantsAllOnMoveCalls();
    }

    @Override
    public Bundle getExtras() {
        check();
        return cursor.getExtras();
    }

    @Override
    public void setExtras(Bundle extras) {
        check();
        cursor.setExtras(extras);
    }

    @Override
    public Bundle respond(Bundle extras) {
        check();
        return cursor.respond(extras);
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public int getType(int columnIndex) {
        return 0;
    }
}
