/*
 * Lists blood-pressure group records (NIBPGroupData) grouped by day, week, month or AMB, with
 * buttons to switch grouping and a tap on a row to open that group's details. The inner view owns
 * historyDatas, inherited from HistoryBaseView, and hands the same list object to the adapter.
 * Each grouping change refills that list through NIBPUtils.getGroupDatas, then calls
 * notifyDataSetChanged. The fragment itself only creates the view and clears the list on teardown.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ArrayListAdapter;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.NIBPGroupData;
import com.elnevan.patient.api.NIBPGroupData.QUERY_RULE;
import com.elnevan.patient.api.NIBPUtils;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.history.DataCacheInterface;
import com.elnevan.patient.widget.history.HistoryBaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * The inherited paging and refresh hooks are left empty, because the inner view loads all groups
 * itself when it is built.
 */
@SuppressLint("ValidFragment")
public class NIBPStatisticsFragment extends BaseHistoryFragment<NIBPGroupData> implements DataCacheInterface.GetMoreListener {

    public NIBPStatisticsFragment() {
        mStatus = 4294967312L;
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited historyView field so onDestroyView can reach the view and its
        // adapter later.
        historyView = new NIBPStatisticsView(this);
        return historyView;
    }

    @Override
    public void needGetMore() {

    }

    @Override
    protected void getMoreData() {
    }

    @Override
    protected void updateView() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cast below holds because onChildCreateView only ever assigns an NIBPStatisticsView
        // here. Clearing the shared list and then notifying the adapter leaves the ListView with
        // no rows.
        if (historyView != null) {
            historyView.getHistoryDatas().clear();
            ((NIBPStatisticsView) historyView).adapter.notifyDataSetChanged();
        }

    }

    /**
     * Holds the four grouping buttons and the list. It acts as the click listener for both, so the
     * grouping state and the shown rows stay in one place.
     */
    private class NIBPStatisticsView extends HistoryBaseView<NIBPGroupData> implements View.OnClickListener, AdapterView.OnItemClickListener {
        private ListView nibpListView;
        private NIBPStatisticsAdapter adapter;
        private Button day, week, month,amb;
        /**
         * Starts at DAY to match the initial load in the constructor. onClick compares against it
         * so a tap on the active button does nothing, and onItemClick passes it to the detail
         * fragment.
         */
        private QUERY_RULE curRule = QUERY_RULE.DAY;

        public NIBPStatisticsView(BaseFragment fragment) {
            super(fragment);
            // Inflated with no parent and then attached with addView, so the layout becomes this
            // view's child.
            View view = LayoutInflater.from(NIBPStatisticsFragment.this.getActivity()).inflate(R.layout.nibp_history_axis_view, null);
            addView(view);

            nibpListView = (ListView) view.findViewById(R.id.nibp_axis_list_view);
            day = (Button) view.findViewById(R.id.nibp_query_day);
            week = (Button) view.findViewById(R.id.nibp_query_week);
            month = (Button) view.findViewById(R.id.nibp_query_month);
            amb = (Button) view.findViewById(R.id.nibp_query_amb);

            day.setOnClickListener(this);
            week.setOnClickListener(this);
            month.setOnClickListener(this);
            amb.setOnClickListener(this);

            nibpListView.setOnItemClickListener(this);
            adapter = new NIBPStatisticsAdapter(getContext());

            // Fills historyDatas before the adapter receives it. Because the adapter keeps the
            // same list object, later in-place refills show up after notifyDataSetChanged.
            NIBPUtils.getGroupDatas(historyDatas, QUERY_RULE.DAY);
            adapter.setList(historyDatas);
            nibpListView.setAdapter(adapter);

            DisplayUtils.displayHaveCacheResImage((ImageView) findViewById(R.id.nibp_back), R.drawable.nibp_statistics_bg);

        }

        @Override
        public void getMore() {
        }

        @Override
        public void onClick(View v) {
            // Each branch sets the chosen button's selected (_p) drawable and the others' normal
            // drawables, then refills the list, refreshes the adapter and records the new rule.
            switch (v.getId()) {
                case R.id.nibp_query_day:
                    if (!curRule.equals(QUERY_RULE.DAY)) {
                        day.setBackgroundResource(R.drawable.history_query_day_p);
                        week.setBackgroundResource(R.drawable.history_query_week_n);
                        month.setBackgroundResource(R.drawable.history_query_month_n);
                        amb.setBackgroundResource(R.drawable.history_query_amb);
                        NIBPUtils.getGroupDatas(historyDatas, QUERY_RULE.DAY);
                        adapter.notifyDataSetChanged();
                        curRule = QUERY_RULE.DAY;
                    }
                    break;
                case R.id.nibp_query_week:
                    if (!curRule.equals(QUERY_RULE.WEEK)) {
                        day.setBackgroundResource(R.drawable.history_query_day_n);
                        week.setBackgroundResource(R.drawable.history_query_week_p);
                        month.setBackgroundResource(R.drawable.history_query_month_n);
                        amb.setBackgroundResource(R.drawable.history_query_amb);
                        NIBPUtils.getGroupDatas(historyDatas, QUERY_RULE.WEEK);
                        adapter.notifyDataSetChanged();
                        curRule = QUERY_RULE.WEEK;
                    }
                    break;
                case R.id.nibp_query_month:
                    if (!curRule.equals(QUERY_RULE.MONTH)) {
                        day.setBackgroundResource(R.drawable.history_query_day_n);
                        week.setBackgroundResource(R.drawable.history_query_week_n);
                        month.setBackgroundResource(R.drawable.history_query_month_p);
                        amb.setBackgroundResource(R.drawable.history_query_amb);
                        NIBPUtils.getGroupDatas(historyDatas, QUERY_RULE.MONTH);
                        adapter.notifyDataSetChanged();
                        curRule = QUERY_RULE.MONTH;
                    }
                    break;
                case R.id.nibp_query_amb :
                    if (!curRule.equals(QUERY_RULE.AMB)) {
                        // AMB groups are built into a separate list first. If it comes back empty,
                        // only a toast is shown, and the current rows, button states and curRule
                        // stay as they were; for example, WEEK stays active.
                        List<NIBPGroupData> datas = new ArrayList<NIBPGroupData>();
                        NIBPUtils.getGroupDatas(datas, QUERY_RULE.AMB);

                        if (datas.size() == 0) {
                            Toast.makeText(getContext(), R.string.s_history_measure_plan_is_null);
                            break;
                        }

                        // The list is copied into historyDatas rather than replaced, because the
                        // adapter holds a reference to that exact list.
                        historyDatas.clear();
                        historyDatas.addAll(datas);

                        day.setBackgroundResource(R.drawable.history_query_day_n);
                        week.setBackgroundResource(R.drawable.history_query_week_n);
                        month.setBackgroundResource(R.drawable.history_query_month_n);
                        amb.setBackgroundResource(R.drawable.history_query_amb_p);

                        adapter.notifyDataSetChanged();
                        curRule = QUERY_RULE.AMB;
                    }
                    break;
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same list the adapter displays, so the tapped row and the
            // chosen group match.
            NIBPGroupData data = historyDatas.get(position);
            NibpHistoryFragment fragment = new NibpHistoryFragment(data, curRule);
            // The cast requires the host activity to be a HomeActivity. CommandManager runs the
            // command that puts the detail fragment into content_frame.
            FragmentCommand command = new FragmentCommand((HomeActivity) NIBPStatisticsFragment.this.getActivity(), fragment, R.id.content_frame);
            CommandManager.getInstance().go(command);
        }
    }

    /**
     * Builds one row per group from the inherited list, which is the view's historyDatas.
     */
    private class NIBPStatisticsAdapter extends ArrayListAdapter<NIBPGroupData> {
        /**
         * Read once when the adapter is built and appended to both average values, so each row
         * shows the average number followed by this unit text.
         */
        private final String UNIT;

        public NIBPStatisticsAdapter(Context context) {
            super(context);
            UNIT = DfthMonitorApplication.getStringRes(R.string.bp_value1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the child views cached in the tag, so findViewById only runs
            // when a new row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(NIBPStatisticsFragment.this.getActivity()).inflate(R.layout.nibp_history_axis_item_view, null);
                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.nibp_content_time);
                holder.warnImage = (ImageView) convertView.findViewById(R.id.nibp_axis_item_image);
                holder.numbersText = (TextView) convertView.findViewById(R.id.nibp_numbers_text);

                holder.hpAVRTextView = (TextView) convertView.findViewById(R.id.nibp_content_h_p);
                holder.lpAVRTextView = (TextView) convertView.findViewById(R.id.nibp_content_l_p);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NIBPGroupData data = list.get(position);
            holder.hpAVRTextView.setText(data.getAvrSSY() + UNIT);
            holder.lpAVRTextView.setText(data.getAvrSZY() + UNIT);
            // The group's size is shown as the number of records in it, converted to text by
            // concatenation.
            holder.numbersText.setText(data.size() + "");
            // The warning icon comes from the drawable tied to the group's level.
            holder.warnImage.setImageResource(data.getLevel().getDrawRes());
            holder.time.setText(data.getTimeDisplay());

            return convertView;
        }

        class ViewHolder {
            public TextView numbersText;
            public TextView time, hpAVRTextView, lpAVRTextView;
            public ImageView warnImage;
        }
    }


}
