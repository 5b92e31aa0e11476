/*
 * Hosts three views of one record list (a list, a trend chart and a bar chart) in a ViewFlow,
 * together with three buttons that select them. The constructor takes the records from
 * NIBPGroupData, builds the pages in a fixed order and titles the fragment after the list page.
 * The ViewFlow switch callback stores the shown position in currentScreen and retitles the
 * fragment, while clicks compare against currentScreen so that choosing the shown page again does
 * nothing. Under the AMB query rule, the trend button instead opens AmbChartFragment through
 * CommandManager, provided at least one record is non-zero.
 */
package com.elnevan.patient.widget.history;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ViewFlowAdapter;
import com.elnevan.patient.api.NIBPGroupData;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.AmbChartFragment;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.storage.NIBPStorageData;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.api.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class NIBPHistoryView extends HistoryBaseView<NIBPStorageData> implements DataCacheInterface.GetMoreListener, ViewFlow.ViewSwitchListener, View.OnClickListener {

    private ViewFlow viewFlow;
    private ListingView listView;
    private TendencyChart chartView;
    private BarChart barChart;
    private Button list, bar, tendency;
    private BaseFragment currentFragment;

    /**
     * Position of the page on screen: 0 is the list, 1 the trend chart and 2 the bar chart,
     * matching the order the pages are added below.
     */
    private int currentScreen = 0;

    private NIBPGroupData data;

    /**
     * Fixed at construction; it decides whether the trend button opens the inline page or a
     * separate fragment.
     */
    private final NIBPGroupData.QUERY_RULE rule;

    public NIBPHistoryView(BaseFragment fragment, NIBPGroupData data, NIBPGroupData.QUERY_RULE rule) {
        super(fragment);
        this.rule = rule;
        currentFragment = fragment;
        this.data = data;
        // historyDatas is inherited from HistoryBaseView, and the same list is handed to all three
        // pages.
        historyDatas = data.getDatas();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.history, null);
        viewFlow = (ViewFlow) view.findViewById(R.id.nibp_list_flow);
        viewFlow.setForbidden(true);
        listView = new ListingView(getContext(), historyDatas);
        chartView = new TendencyChart(getContext(), historyDatas);
        barChart = new BarChart(getContext(), historyDatas);

        // The insertion order sets the positions that onClick and currentScreen rely on, so
        // reordering would point the buttons at the wrong pages.
        List<View> lists = new ArrayList<View>();
        lists.add(listView);
        lists.add(chartView);
        lists.add(barChart);

        ViewFlowAdapter adapter = new ViewFlowAdapter(fragment.getActivity());
        adapter.setList(lists);
        viewFlow.setAdapter(adapter);

        viewFlow.setOnViewSwitchListener(this);

        // The buttons live in the inflated layout, so it must be added before the findViewById
        // calls below can find them.
        this.addView(view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        currentFragment.setmName(listView.getTitleName());
        list = (Button) findViewById(R.id.nibp_list_button);
        bar = (Button) findViewById(R.id.nibp_bar_button);
        tendency = (Button) findViewById(R.id.nibp_tendency_button);
        list.setOnClickListener(this);
        bar.setOnClickListener(this);
        tendency.setOnClickListener(this);

    }

    @Override
    public void getMore() {

    }

    @Override
    public void needGetMore() {

    }

    @Override
    public void onSwitched(View view, int position) {
        currentScreen = position;
        // Only pages implementing DataCacheInterface supply a title; any other page leaves the
        // previous title in place.
        if (view instanceof DataCacheInterface) {
            DataCacheInterface<?> i = (DataCacheInterface<?>) view;
            currentFragment.setmName(i.getTitleName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.nibp_list_button:
                if (currentScreen == 0) {
                    return;
                }
                viewFlow.setSelection(0);
                // The clicked button gets its _p drawable and the other two their _n drawables.
                list.setBackgroundResource(R.drawable.nibp_look_list_p);
                tendency.setBackgroundResource(R.drawable.nibp_look_chart_n);
                bar.setBackgroundResource(R.drawable.nibp_look_bar_n);
                break;
            case R.id.nibp_bar_button:
                if (currentScreen == 2) {
                    return;
                }
                viewFlow.setSelection(2);
                list.setBackgroundResource(R.drawable.nibp_look_list_n);
                tendency.setBackgroundResource(R.drawable.nibp_look_chart_n);
                bar.setBackgroundResource(R.drawable.nibp_look_bar_p);
                break;
            case R.id.nibp_tendency_button:
                if (currentScreen == 1) {
                    return;
                }
                // Ambulatory data opens a separate chart screen instead of the inline trend view
                if (rule.equals(NIBPGroupData.QUERY_RULE.AMB)) {
                    // s turns true on the first non-zero record; e.g. if all three records are
                    // zero, s stays false, a toast is shown and no screen opens.
                    boolean s = false;
                    for (NIBPStorageData d : data.getDatas())
                        if (!d.isZeroData()) {
                            s = true;
                        }
                    if (!s) {
                        Toast.makeText(getContext(), R.string.have_no_zero_data);
                        return;
                    }
                    // In this branch currentScreen and the button backgrounds stay unchanged,
                    // because the ViewFlow is not switched.
                    AmbChartFragment fragment = new AmbChartFragment(data.getDatas());
                    // The cast requires this view's context to be a HomeActivity; any other
                    // context throws ClassCastException here.
                    FragmentCommand command = new FragmentCommand((HomeActivity) getContext(), fragment, R.id.content_frame);
                    CommandManager.getInstance().go(command);
                } else {
                    // For rules other than AMB, the trend page is shown inline like the other two
                    // pages.
                    viewFlow.setSelection(1);
                    list.setBackgroundResource(R.drawable.nibp_look_list_n);
                    tendency.setBackgroundResource(R.drawable.nibp_look_chart_p);
                    bar.setBackgroundResource(R.drawable.nibp_look_bar_n);
                }
                break;
        }
    }
}
