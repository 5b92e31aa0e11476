/*
 * Shows a list of blood pressure records (NIBPStorageData) inflated from a layout that holds a
 * ListView, an empty-state text and a progress indicator. The constructor binds the given records
 * to an inner ListAdapter, which fills each recycled row through a ViewHolder, colours it by
 * measurement kind and prints "--" for zero values. getMore makes the indicator visible and starts
 * a two-second background thread, while a main-looper handler hides the indicator on any message
 * it receives. As a DataCacheInterface page it supplies a title from a string resource.
 */
package com.elnevan.patient.widget.history;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ArrayListAdapter;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.storage.NIBPStorageData;

import java.util.List;

public class ListingView extends LinearLayout implements View.OnTouchListener, DataCacheInterface<NIBPStorageData> {

    private ProgressBar moreButton;
    private ListAdapter adapter;

    private ListView listView;

    private TextView textNull;

    public ListingView(Context context, List<NIBPStorageData> datas) {
        super(context);
        // Inflated with a null parent, so the size comes from the addView call below and not from
        // the layout root's XML parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.history_listview, null);
        addView(view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        listView = (ListView) view.findViewById(R.id.history_listview);
        adapter = new ListAdapter(getContext());
        // Records are set before the adapter is attached, so the first layout pass already has
        // rows to draw.
        adapter.setList(datas);
        listView.setAdapter(adapter);

        textNull = (TextView) view.findViewById(R.id.text_null);

        moreButton = (ProgressBar) view.findViewById(R.id.more);
        this.setOnTouchListener(this);

        // The indicator starts hidden; getMore is the only place that shows it again.
        moreButton.setVisibility(View.GONE);

        this.setBackgroundColor(Color.RED);
    }

    /**
     * Bound to the main looper so the visibility change runs on the UI thread whichever thread
     * sends the message; every message, whatever its content, hides the indicator.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != moreButton) {
                moreButton.setVisibility(View.GONE);

            }
        }

    };

    private void getMore() {
        // The null check keeps the background thread from starting when there is no indicator to
        // show.
        if (null != moreButton) {
            moreButton.setVisibility(View.VISIBLE);
            startLoadThread();
        }
    }

    // Background thread that only waits; it loads no data
    private void startLoadThread() {
        Thread LoadMoarThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        LoadMoarThread.start();
    }

    /**
     * Shows the empty-state text for a null or empty list and hides it otherwise, e.g. null gives
     * VISIBLE and a one-item list gives GONE.
     */
    private void dataNullViewTrans(List type) {
        if (null == type || type.size() == 0) {
            textNull.setVisibility(View.VISIBLE);
        } else {
            textNull.setVisibility(View.GONE);
        }
    }


    /**
     * Reads rows from the inherited list field that setList fills.
     */
    class ListAdapter extends ArrayListAdapter<NIBPStorageData> {

        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A null view means there is no recycled row, so one is inflated and its four
            // TextViews are cached in a tag; recycled rows reuse that holder and skip
            // findViewById.
            if (null == view) {
                view = LayoutInflater.from(ListingView.this.getContext()).inflate(R.layout.history_list_item, null);
                holder = new ViewHolder();
                holder.mTime = (TextView) view.findViewById(R.id.history_list_item_time);
                holder.mSsy = (TextView) view.findViewById(R.id.history_list_item_ssy);
                holder.mSzy = (TextView) view.findViewById(R.id.history_list_item_szy);
                holder.mBeat = (TextView) view.findViewById(R.id.history_list_item_beat);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            NIBPStorageData data = list.get(position);
            // Only -1 selects the single-measurement colour; every other value, including 0, gets
            // the automatic-measurement colour.
            if (data.getIsSingle() == -1) {


                view.setBackgroundResource(R.color.single_measure_color);
            } else {
                view.setBackgroundResource(R.color.auto_measure_color);
            }
            holder.mTime.setText(MathUtils.getStrTimeByLong(data.getMeasuretime(), "yyyy-MM-dd HH:mm:ss"));
            String str;
            // A stored 0 is shown as "--" instead of a number, e.g. 0 gives "--" and 120 gives
            // "120"; the next two fields follow the same rule.
            if (data.getSsy() == 0) {
                str = "--";
            } else {
                str = "" + data.getSsy();
            }
            holder.mSsy.setText(str);

            if (data.getSzy() == 0) {
                str = "--";
            } else {
                str = "" + data.getSzy();
            }
            holder.mSzy.setText(str);
            if (data.getBeat() == 0) {
                str = "--";
            } else {
                str = "" + data.getBeat();
            }
            holder.mBeat.setText(str);
            return view;
        }

    }

    class ViewHolder {
        TextView mTime;
        TextView mSsy;
        TextView mSzy;
        TextView mBeat;
    }


    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Returning false leaves the touch unconsumed, so the event is not stopped here.
        return false;
    }

    @Override
    public void needGetMore() {

    }

    @Override
    public void needGetMore(long betweenTime) {

    }

    @Override
    public void updateView(List<NIBPStorageData> datas) {

    }

    @Override
    public void bind(GetMoreListener listener) {

    }

    @Override
    public String getTitleName() {
        // NIBPHistoryView shows this as the fragment title while this page is on screen.
        return DfthMonitorApplication.getStringRes(R.string.bp_listingview_text);
    }
}
