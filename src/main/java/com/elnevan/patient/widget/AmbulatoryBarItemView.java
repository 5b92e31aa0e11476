/*
 * Shows the ambulatory blood pressure tile and switches it between two faces as measure-plan
 * events arrive through HandlerManager. The constructor registers for three event names, and
 * onDetachedFromWindow removes the same three. notifyView handles every event the same way. A
 * timer update while the default plan is running selects view 1 and writes the H:M:S time into the
 * embedded MeasurePlanTimer. Any other event, or a tick while the plan is stopped, selects view 0.
 * A tap opens AmbulatoryBpFragment in the content frame.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MeasurePlanManager;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.AmbulatoryBpFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

public class AmbulatoryBarItemView extends GridChangedItemView implements NotifyInterface{

    /**
     * Built in initalize and added as a child view; notifyView writes timer values into it.
     */
    private MeasurePlanTimer mTimer;

    /**
     * Listeners are registered in the constructor, so every instance receives these three events
     * until it leaves the window.
     */
    public AmbulatoryBarItemView(Context context) {
        super(context);
        HandlerManager.getManager().addEventListener(this,
                "measure_time_timer_update");
        HandlerManager.getManager().addEventListener(this,
                "measure_plan_updata_event");
        HandlerManager.getManager().addEventListener(this,
                "measure_plan_content_change");
    }

    /**
     * Removes exactly the three event names registered in the constructor, so the manager stops
     * calling this view once it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HandlerManager.getManager().removeListener(this, "measure_time_timer_update");
        HandlerManager.getManager().removeListener(this, "measure_plan_updata_event");
        HandlerManager.getManager().removeListener(this, "measure_plan_content_change");
    }

    @Override
    protected void initalize(Context context) {
        setBackgroundResource(R.color.white);
        setOnClickListener(this);
        super.initalize(context);
        BitmapCache.getCache().loadBitmap(R.drawable.item_amp_nibp, image, 0, 0, true);
        textview.setTextSize(SMALL_FONT);
        textview.setTextColor(Color.BLACK);
        textview.setText(DfthMonitorApplication.getStringRes(
                R.string.item_ambulatory_bp));

        // The timer is added after super.initalize(context), so it follows the children set up
        // there. setWillNotDraw(false) keeps onDraw running for this layout.
        mTimer = new MeasurePlanTimer(context);
        this.addView(mTimer);
        setClickable(true);
        setWillNotDraw(false);
    }

    @Override
    protected void onClickEvent(View v) {
        FragmentCommand c = new FragmentCommand(((HomeActivity) getContext()), AmbulatoryBpFragment.class,
                R.id.content_frame);
        CommandManager.getInstance().go(c);
    }


    /**
     * The empty body skips whatever the superclass version of initalizeBadgeView does, so this
     * tile sets up no badge here.
     */
    @Override
    protected void initalizeBadgeView() {

    }

    /**
     * The getWidth() > 0 checks skip setCurrentView until the tile has been laid out, but a timer
     * update still sets the time. The method returns false on every path.
     */
    @Override
    public boolean notifyView(HandlerEvent event) {
        String eventName = event.getEventName();
        // The model is fetched on every event. It is dereferenced only when the event name is the
        // timer update, because && stops at a false first operand.
        MeasurePlanModel mMeasurePlanModel = MeasurePlanManager.getManager(getContext()).getDefaultModel();
        if(eventName.equals("measure_time_timer_update") && mMeasurePlanModel.isRun()){
            if (getWidth() > 0) {
                setCurrentView(1);
            }
            // Timer events must carry a Long; a null payload would throw NullPointerException when
            // unboxed.
            long t = (Long) event.getData();
            mTimer.setTime(t);
        } else {
            if (getWidth() > 0) {
                setCurrentView(0);
            }
        }
        return false;
    }


    /**
     * Inflates s_measure_plan_time into itself and holds its two text views. The first shows the
     * time; the second stays as inflated.
     */
    private class MeasurePlanTimer extends LinearLayout {

        private TextView mTime;
        private TextView mText;

        private MeasurePlanTimer(Context context) {
            super(context);
            LayoutInflater.from(context)
                    .inflate(R.layout.s_measure_plan_time, this, true);
            this.setOrientation(VERTICAL);

            mTime = (TextView) findViewById(R.id.auto_measure_plan_time);
            mText = (TextView) findViewById(R.id.auto_measure_plan_time_text);
        }


        void setTime(long time) {
            mTime.setText(MathUtils.getHMS(time));
        }

        /**
         * Splits the height into tenths, using integer division. Child 0 spans tenths 2 to 6, and
         * child 1 runs from tenth 7 to the bottom. Each child's left edge is offset by half the
         * spare width left after its first text line, and its right edge stays at the full width.
         * Example: width 200, height 100, text width 60 gives child 0 the box (70, 20, 200, 60).
         * Every direct child is cast to TextView, so the inflated layout may add only TextViews.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getWidth();
            int everyHeight = getHeight() / 10;
            for (int i = 0; i < getChildCount(); i++) {
                TextView child = (TextView) getChildAt(i);
                child.getLineHeight();
                int[] childDis = getTextViewWidth(child);
                if (i == 0) {
                    child.layout((width - childDis[0]) / 2, everyHeight * 2, width, everyHeight * 6);
                }
                if (i == 1) {
                    child.layout((width - childDis[0]) / 2, everyHeight * 7, width, getHeight());
                }
            }
        }

        /**
         * Measures only the text before the first newline, using a new paint set to the view's
         * text size, and returns {width, height} of its bounds. Empty text gives {0, 0}.
         */
        int[] getTextViewWidth(TextView textview) {

            String str = textview.getText().toString().split("\n")[0];

            TextPaint textPaint = new TextPaint();
            Rect boundsRect = new Rect();
            textPaint.setTextSize(textview.getTextSize());
            textPaint.getTextBounds(str, 0, str.length(), boundsRect);
            int[] ints = new int[]{boundsRect.width(), boundsRect.height()};
            return ints;
        }
    }


}
