/*
 * Lists ECG history records in two tabs, single-lead and 12-lead, built once from the given list
 * by lead count. Both tabs share one adapter whose rows are ECGContentView instances. The tab
 * buttons swap the adapter's list only when the chosen tab has records, and a toast appears
 * otherwise.
 */
package com.elnevan.patient.widget.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ArrayListAdapter;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ECGHistroyView extends HistoryBaseView<ECGStorageData> implements OnClickListener {

	private ListView ecgList;
	private ECGAdapter adapter;
	private Button ecgSingle, ecgTwelve;

	// 单导联历史数据
	private List<ECGStorageData> ECGSingleDatas;

	// 12导联历史数据
	private List<ECGStorageData> ECGTwelveDatas;

	public ECGHistroyView(Context context, List<ECGStorageData> datas) {
		super(context);
		historyDatas = datas;
		// Records whose lead count is neither 1 nor 12 appear in neither tab.
		ECGSingleDatas = getListByType(datas, 1);
		ECGTwelveDatas = getListByType(datas, 12);
		View v = LayoutInflater.from(context).inflate(R.layout.axis_view, this);
		ecgList = (ListView) v.findViewById(R.id.axis_list_view);
		ecgSingle = (Button) v.findViewById(R.id.ecg_history_single);
		ecgTwelve = (Button) v.findViewById(R.id.ecg_history_twelve);
		adapter = new ECGAdapter(context);
		ecgList.setAdapter(adapter);
		ecgSingle.setOnClickListener(this);
		ecgTwelve.setOnClickListener(this);
		// Opens on the single-lead tab when it has data; otherwise it tries the 12-lead tab, which
		// only shows a toast if that tab is empty too.
		if (ECGSingleDatas.size() == 0)
			ecgTwelve.performClick();
		else
			ecgSingle.performClick();
	}

	/**
	 * Keeps the input order and returns a new list, leaving the input untouched.
	 */
	private List<ECGStorageData> getListByType(List<ECGStorageData> datas, int lines) {
		List<ECGStorageData> newDatas = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getLines() == lines)
				newDatas.add(datas.get(i));
		}
		return newDatas;
	}

	private class ECGAdapter extends ArrayListAdapter<ECGStorageData> {

		public ECGAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ECGContentView view = null;
			if (convertView == null) {
				view = new ECGContentView(ECGHistroyView.this.getContext());
			} else {
				// A reused row is always an ECGContentView, because this adapter creates no other
				// kind of row; setStorageData then rebinds it to the new record.
				view = (ECGContentView) convertView;
			}
			ECGStorageData data = list.get(position);
			view.setStorageData(data);
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ecg_history_single:
			// An empty tab leaves the current list and button images unchanged.
			if (ECGSingleDatas.size() != 0) {
				ecgSingle.setBackgroundResource(R.drawable.ecg_history_one_n);
				ecgTwelve.setBackgroundResource(R.drawable.ecg_history_twelve_p);
				adapter.setList(ECGSingleDatas);
				adapter.notifyDataSetInvalidated();
			} else
				Toast.makeText(getContext(), R.string.have_no_ecg_1_data);
			break;
		case R.id.ecg_history_twelve:
			if (ECGTwelveDatas.size() != 0) {
				ecgSingle.setBackgroundResource(R.drawable.ecg_history_one_p);
				ecgTwelve.setBackgroundResource(R.drawable.ecg_history_twelve_n);
				adapter.setList(ECGTwelveDatas);
				adapter.notifyDataSetInvalidated();
			} else
				Toast.makeText(getContext(), R.string.have_no_ecg_12_data);
			break;

		}
	}

	@Override
	public void getMore() {

	}

	public void updateView() {
		adapter.notifyDataSetInvalidated();
	}

}
