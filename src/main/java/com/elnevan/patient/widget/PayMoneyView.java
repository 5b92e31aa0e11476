/*
 * Shows an amount to pay with its tail coloured orange, and hands click listeners to the confirm
 * button from pay_money.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class PayMoneyView extends RelativeLayout {
	private TextView mPayMoney;
	private TextView mPayConfirm;

	public PayMoneyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.pay_money, this, true);
		mPayMoney = (TextView) findViewById(R.id.pay_money_number);
		mPayConfirm = (TextView) findViewById(R.id.pay_money_confirm);
	}

	/**
	 * Overridden so callers attach to the confirm button only; taps on the rest of this view do
	 * not reach the listener.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mPayConfirm.setOnClickListener(l);
	}

	public void setMoney(int money) {
		String mString;

		mString = DfthMonitorApplication.getStringRes(R.string.i_money, money);
		mString = DfthMonitorApplication.getStringRes(R.string.i_pay, mString);

		setSpanStyle(mPayMoney, mString);
	}

	private void setSpanStyle(TextView textView, String string) {
		SpannableString spannableString = new SpannableString(string);
		// Colours from just after the last tab to the end. For example, in ab, tab, cd the tab is
		// at index 2, so cd (indices 3 to 5) is coloured. With no tab, lastIndexOf gives -1 and
		// the whole string is coloured.
		int lastIndexOf = string.lastIndexOf('\t');
		ForegroundColorSpan localColorSpan = new ForegroundColorSpan(
				DfthMonitorApplication.getColorRes(R.color.google_orange));
		spannableString.setSpan(localColorSpan, lastIndexOf + 1,
				string.length(), 34);

		textView.setText(spannableString);
	}
}
