/*
 * Lists stored ECG records of one type in an ECGHistroyView placed over a background image.
 * findEcgDatas clears datas and refills it from the database for all times from 0 to now.
 * onChildCreateView passes datas to a new view, and updateView refills the same list before asking
 * that view to update. The type given to the constructor selects the title, the database query and
 * the background image; the no-argument constructor uses 0.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.widget.history.ECGHistroyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ECG History Fragment
 * 
 */
@SuppressLint("ValidFragment") 
public class ECGHistoryFragment extends BaseHistoryFragment<ECGStorageData> {

	/**
	 * ECG数据列表
	 */
	private List<ECGStorageData> datas = new ArrayList<ECGStorageData>();
	
	/**
	 * ECG 类型
	 */
	private int type = 0;
	
	/**
	 * ECG History 初始化各项参数
	 * @param type ECG 类型，1为基础数据
	 */
	public ECGHistoryFragment(int type) {
		this.type = type;
		mStatus = 4294967312L;
		
		// Type 1 gets the base-data title; any other value, including 0, gets the ECG result
		// title.
		if(type == 1) {
			mName = DfthMonitorApplication.getStringRes(R.string.ecg_type_base);
		} else {
			mName = DfthMonitorApplication.getStringRes(R.string.ecg_result);
		}
	}
	
	/**
	 * ECG History 初始化
	 */
	public ECGHistoryFragment() {
		this(0);
	}

	@Override
	protected void getMoreData() {
		
	}

	@Override
	public void updateView() {
		if(historyView instanceof ECGHistroyView) {
			findEcgDatas();
			((ECGHistroyView) historyView).updateView();
		}
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// 找到ECG数据
		findEcgDatas();
		// The view is given the same list object that updateView later refills through
		// findEcgDatas.
		historyView = new ECGHistroyView(getActivity(), datas);
		return addBackground(historyView);
	}
	

	/**
	 * 找到ECG数据
	 */
	private void findEcgDatas() {
		// 全部显示
		long endTime = System.currentTimeMillis();
		// Clearing first stops repeated calls from piling duplicate records into the list.
		datas.clear();
		DataBaseImpl.getDatabase().findEcgItemsBetweenByTime(datas, 0, endTime, type);
	}
	
	/**
	 * 添加View的背景信息
	 * @param v 需要添加背景的View
	 * @return 包含背景图片和v的布局
	 */
	public View addBackground(View v) {
		RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image is added first so it lies beneath v, and v is made transparent so the image
		// shows through it.
		relativeLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		v.setBackgroundColor(Color.TRANSPARENT);
		relativeLayout.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Type 0 gets the history background; any other type, including 1, gets the base-data
		// background.
		DisplayUtils.displayHaveCacheResImage(imageView, type == 0 ? R.drawable.history_backgrounp : R.drawable.base_data_bg);
		
		return relativeLayout;
	}
	
	
	
}
