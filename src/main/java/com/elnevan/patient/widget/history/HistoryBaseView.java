/*
 * Abstract LinearLayout base for history list views. It holds the shown records in historyDatas,
 * which starts as an empty list and can be swapped through the setter. Each subclass defines
 * getMore.
 */
package com.elnevan.patient.widget.history;

import android.content.Context;
import android.widget.LinearLayout;

import com.elnevan.patient.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史数据显示界面的抽象父类
 */

public abstract class HistoryBaseView<T> extends LinearLayout {
	protected long currentBottomTime;

	/**
	 * Ten days in milliseconds: 10*24*60*60*1000 = 864,000,000.
	 */
	protected long QUERY_BETWEEN_TIME = 10 * 24 * 60 * 60 * 1000L;

	protected List<T> historyDatas = new ArrayList<T>();

	public HistoryBaseView(Context context) {
		super(context);
	}

	/**
	 * Uses the fragment's activity as the context, so the fragment must already be attached.
	 */
	public HistoryBaseView(BaseFragment fragment) {
		super(fragment.getActivity());
	}

	public List<T> getHistoryDatas() {
		return historyDatas;
	}

	public void setHistoryDatas(List<T> historyDatas) {
		this.historyDatas = historyDatas;
	}

	public abstract void getMore();

}
