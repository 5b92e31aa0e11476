/*
 * Shows the records inside one group picked from the statistics list. The constructor stores the
 * group and its grouping rule, and onChildCreateView passes both to an NIBPHistoryView that
 * becomes the fragment's content. The paging and refresh hooks do nothing here.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.api.NIBPGroupData;
import com.elnevan.patient.api.NIBPGroupData.QUERY_RULE;
import com.elnevan.patient.storage.NIBPStorageData;
import com.elnevan.patient.widget.history.NIBPHistoryView;

@SuppressLint("ValidFragment")
public class NibpHistoryFragment extends BaseHistoryFragment<NIBPStorageData> {
    private NIBPGroupData data;
    private final QUERY_RULE rule;
    public NibpHistoryFragment(NIBPGroupData data, QUERY_RULE rule){
        mStatus = 4294967312L;
        this.data = data;
        this.rule = rule;
    }

    @Override
    protected void getMoreData() {
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // The stored rule is passed along so the detail view knows which grouping (day, week,
        // month or AMB) produced this group.
        historyView = new NIBPHistoryView(this, data, rule);
        return historyView;
    }
}
