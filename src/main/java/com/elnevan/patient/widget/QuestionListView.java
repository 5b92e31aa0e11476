/*
 * Pull-to-refresh list whose footer never acts: onScrollStateChanged only clears
 * mCanRefreshFooter, so reaching the bottom starts no load and touch handling treats the footer as
 * unable. onRefreshComplete(int) ends a header refresh, then selects a caller-chosen row.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class QuestionListView extends PullToRefreshListView
{

	public QuestionListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public QuestionListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public QuestionListView(Context context)
	{
		super(context);
	}

	public void onRefreshComplete(int n)
	{
		mhandler.removeMessages(0);
		resetHeader();
		// 如果header仍可见,则滚动到指定位置
		if (getFirstVisiblePosition() == 0)
		{
			// Example: n = 5 selects position 4; any n below 2 selects 1, the first row after the
			// header.
			setSelection(n >= 2 ? (n - 1) : 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		mCanRefreshFooter = false;
	}
}
