package com.elnevan.patient.adapter;

import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * BaseAdapter over a Cursor; subclasses turn the row at a position into a model in getItem.
 */
public abstract class CursorAdapter<T> extends BaseAdapter {

    private Cursor cursor;

    public CursorAdapter() {
    }

    public void setCursor(Cursor cursor) {
        // The old cursor is not closed here; whoever set it closes it. Notifying at once makes the
        // view re-read getCount.
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }
}
