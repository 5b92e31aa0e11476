package com.elnevan.patient.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.api.AdviceType;
import com.elnevan.patient.elnevan.api.BaseAdvice;
import com.elnevan.patient.elnevan.api.BloodPressureAdvice;
import com.elnevan.patient.elnevan.api.EatAndSportAdvice;
import com.elnevan.patient.elnevan.api.MedicineAdvice;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.widget.api.AdviceLineViewECG;
import com.elnevan.patient.widget.api.AdviceLineViewNIBP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One doctor-advice row: title, status, advice text, conclusion and time span of a Suggestion.
 * Blood pressure and ECG advice also get a measure/history line (AdviceLineViewNIBP/ECG) that
 * counts the measurements made for it.
 */
public class AdviceItemView extends LinearLayout {

    /** Item types the advice line views and the photo table use. */
    private static final int ITEM_NIBP = 2;
    private static final int ITEM_ECG = 3;

    /** The inflated row, a child of this view, so a BadgeView can wrap it. */
    public View mRootView;

    private final TextView mTitle;
    private final TextView mStatus;
    private final TextView mAdvice;
    private final TextView mConclusion;
    private final TextView mStartTime;
    private final TextView mEndTime;
    private final ViewGroup mLineLayout;
    private final View mOtherLayout;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /** The line view now shown, with the advice id and item type it counts for. */
    private View mLineView;
    private int mLineAId;
    private int mLineType;

    public AdviceItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mRootView = LayoutInflater.from(context).inflate(R.layout.advice_item_layout, null);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTitle = (TextView) mRootView.findViewById(R.id.advice_item_title);
        mStatus = (TextView) mRootView.findViewById(R.id.advice_item_status);
        mAdvice = (TextView) mRootView.findViewById(R.id.advice_item_advice);
        mConclusion = (TextView) mRootView.findViewById(R.id.advice_item_conclusion);
        mStartTime = (TextView) mRootView.findViewById(R.id.advice_item_start_time);
        mEndTime = (TextView) mRootView.findViewById(R.id.advice_item_end_time);
        mLineLayout = (ViewGroup) mRootView.findViewById(R.id.advice_item_ecg_layout);
        mOtherLayout = mRootView.findViewById(R.id.advice_item_other_layout);
    }

    public void setData(Suggestion suggestion) {
        BaseAdvice advice = suggestion.getmBaseAdvice();
        mTitle.setText(advice != null ? advice.getmName() : suggestion.getmAdvice());
        // advice_status lists the states in AdviceStatus order, NEW (1) first.
        mStatus.setText(getResources().getStringArray(R.array.advice_status)[suggestion.getmStatus() - 1]);
        mAdvice.setText(getAdviceText(suggestion, advice));
        mConclusion.setText(suggestion.getmConclusion());

        long start = 0;
        long end = 0;
        if (advice instanceof BloodPressureAdvice) {
            start = ((BloodPressureAdvice) advice).getmStart();
            end = ((BloodPressureAdvice) advice).getmEnd();
        } else if (advice instanceof EatAndSportAdvice) {
            start = ((EatAndSportAdvice) advice).getmStart();
            end = ((EatAndSportAdvice) advice).getmEnd();
        }
        setTime(mStartTime, R.string.advice_start_time, start);
        setTime(mEndTime, R.string.advice_end_time, end);

        int itemType = getItemType(advice);
        if (itemType == 0) {
            removeLineView();
            mLineLayout.setVisibility(View.GONE);
            mOtherLayout.setVisibility(View.VISIBLE);
        } else {
            if (mLineView == null || mLineAId != suggestion.getmId() || mLineType != itemType) {
                removeLineView();
                addLineView(suggestion.getmId(), itemType);
            }
            mLineLayout.setVisibility(View.VISIBLE);
            mOtherLayout.setVisibility(View.GONE);
        }
    }

    private String getAdviceText(Suggestion suggestion, BaseAdvice advice) {
        if (advice instanceof MedicineAdvice) {
            StringBuilder text = new StringBuilder();
            for (MedicineAdvice.Medicine medicine : ((MedicineAdvice) advice).getmMedicines()) {
                text.append(medicine.toString());
            }
            return text.toString();
        } else if (advice instanceof EatAndSportAdvice) {
            return ((EatAndSportAdvice) advice).getmContent();
        }
        return suggestion.getmAdvice();
    }

    /**
     * A time of 0 means the advice has no such time, so the field is hidden.
     */
    private void setTime(TextView view, int labelRes, long time) {
        if (time <= 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(getResources().getString(labelRes) + mFormat.format(new Date(time)));
        }
    }

    /**
     * 2 for (ambulatory) blood pressure, 3 for ECG and single-lead ECG, 0 for advice without a
     * measure line.
     */
    private int getItemType(BaseAdvice advice) {
        if (advice == null) {
            return 0;
        }
        switch (advice.getmType()) {
            case AdviceType.BLOOD_PRESSURE:
            case AdviceType.DYNAMIC_BLOOD_PRESSURE:
                return ITEM_NIBP;
            case AdviceType.ECG:
            case AdviceType.SINGLE_ECG:
                return ITEM_ECG;
            default:
                return 0;
        }
    }

    private void addLineView(int aid, int itemType) {
        int uid = UserManager.getUserManager().getDefaultUser().getmId();
        int count = DataBaseImpl.getDatabase().selectPhotoCount(aid, uid, itemType);
        if (itemType == ITEM_NIBP) {
            mLineView = new AdviceLineViewNIBP(getContext(), itemType, aid, count);
        } else {
            mLineView = new AdviceLineViewECG(getContext(), itemType, aid, count);
        }
        mLineAId = aid;
        mLineType = itemType;
        mLineLayout.addView(mLineView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The line views register for their count events when built, so a recycled row drops the old
     * registration along with the view.
     */
    private void removeLineView() {
        if (mLineView == null) {
            return;
        }
        if (mLineView instanceof AdviceLineViewNIBP) {
            HandlerManager.getManager().removeListener((AdviceLineViewNIBP) mLineView, "nibp_measure_end_count");
        } else {
            HandlerManager.getManager().removeListener((AdviceLineViewECG) mLineView, "ecg_measure_end_count");
        }
        mLineLayout.removeView(mLineView);
        mLineView = null;
    }
}
