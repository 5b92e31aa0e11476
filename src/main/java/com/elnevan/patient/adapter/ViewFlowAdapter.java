package com.elnevan.patient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a ViewFlow over a fixed list of ready-made page views.
 */
public class ViewFlowAdapter extends BaseAdapter {

    private List<View> views = new ArrayList<View>();

    /**
     * The pages are built by the caller, so the context is not needed here.
     */
    public ViewFlowAdapter(Context context) {
    }

    public void setList(List<View> views) {
        // A null list makes getCount throw, so pass an empty list to show no pages.
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the stored view is returned every time, so each page view may
        // appear in the list only once.
        return views.get(position);
    }
}
