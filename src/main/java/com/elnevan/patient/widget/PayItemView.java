/*
 * A three-way payment selector over the pay_weixin, pay_ali and pay_visa text buttons from
 * pay_item. Each tap passes the tapped view's id to changeId, which records the matching constant
 * in mPay and restyles all three buttons. The chosen one gets the button_history background and
 * white text, and the others get gray with the main font colour. getPayType reads the current
 * choice.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class PayItemView extends RelativeLayout implements View.OnClickListener {
	public static final int WEIXIN = 0;
	public static final int ALI = 1;
	public static final int VISA = 2;
	/**
	 * Starts as WEIXIN, but the constructor immediately switches it to ALI through changeId.
	 */
	private int mPay = WEIXIN;

	private TextView mWeixin;
	private TextView mAliPay;
	private TextView mVisaPay;

	public PayItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pay_item, this, true);
		mWeixin = (TextView) findViewById(R.id.pay_weixin);
		mAliPay = (TextView) findViewById(R.id.pay_ali);
		mVisaPay = (TextView) findViewById(R.id.pay_visa);
		mVisaPay.setOnClickListener(this);
		mWeixin.setOnClickListener(this);
		mAliPay.setOnClickListener(this);

		// Makes ALI the default selection, both in mPay and in the button styling.
		changeId(R.id.pay_ali);
	}

	@Override
	public void onClick(View v) {
		changeId(v.getId());
	}

	public int getPayType() {
		return mPay;
	}

	/**
	 * Any id that is neither pay_weixin nor pay_ali falls into the last branch, so pay_visa, or
	 * any other id, sets mPay to VISA (2).
	 */
	public void changeId(int id) {

		if (id == R.id.pay_weixin) {
			mPay = WEIXIN;

			// Each branch sets all three buttons, so switching never leaves two of them
			// highlighted.
			mWeixin.setBackgroundResource(R.drawable.button_history);
			mWeixin.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.google_white));

			mAliPay.setBackgroundResource(R.color.google_gray);
			mAliPay.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.main_font_color));

			mVisaPay.setBackgroundResource(R.color.google_gray);
			mVisaPay.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.main_font_color));

		} else if (id == R.id.pay_ali) {
			mPay = ALI;

			mWeixin.setBackgroundResource(R.color.google_gray);
			mWeixin.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.main_font_color));

			mAliPay.setBackgroundResource(R.drawable.button_history);
			mAliPay.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.google_white));

			mVisaPay.setBackgroundResource(R.color.google_gray);
			mVisaPay.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.main_font_color));

		} else {
			mPay = VISA;

			mWeixin.setBackgroundResource(R.color.google_gray);
			mWeixin.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.main_font_color));

			mAliPay.setBackgroundResource(R.color.google_gray);
			mAliPay.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.main_font_color));

			mVisaPay.setBackgroundResource(R.drawable.button_history);
			mVisaPay.setTextColor(DfthMonitorApplication
					.getColorRes(R.color.google_white));

		}
	}
}
