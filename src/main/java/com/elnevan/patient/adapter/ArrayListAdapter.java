package com.elnevan.patient.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a List; subclasses only build the row views. After setList the caller
 * notifies the adapter itself.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public ArrayListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<T> list) {
        // The list is kept by reference, so later changes to it show after the caller calls
        // notifyDataSetChanged.
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // This throws for a null list or a position out of range; getCount reports 0 for null, so
        // a list view never asks for an item then.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
