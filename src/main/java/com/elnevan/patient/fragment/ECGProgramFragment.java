/*
 * Plays back a recorded ECG file in a replay view built from its path. The constructor keeps the
 * path, sets the title by type and builds an ECGLocal from two paths: the given path with "ecg"
 * replaced by "dat", and the path itself. onChildCreateView must run first, because it creates
 * appSetup; onKeyUp, quit, back and jump each fetch the play-back view from appSetup and forward
 * the call only when one is returned.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.FullScreenUtilsInterface;
import com.elnevan.patient.measure.ecg.ECGLocal;
import com.elnevan.patient.measure.ecg.ECGPlayBackView;
import com.elnevan.patient.storage.ecg.ECGHistoryCreate;
import com.elnevan.patient.storage.ecg.ReplayAppSetup;

/**
 * 
 * Ecg Play Fragment
 *
 */
@SuppressLint("ValidFragment")
public class ECGProgramFragment extends BaseFragment implements FullScreenUtilsInterface {

	/**
	 * ReplayAppSetup 
	 */
	private ReplayAppSetup appSetup;
	
	/**
	 * ECG 回放视图
	 */
	private ECGPlayBackView ecgPlayBackView;
	
	/**
	 * Ecg File
	 */
	private String filePath;
	
	/**
	 * 初始化各项参数
	 * @param filePath ecg文件路径
	 * @param type 0为心电回放，其他为基础数据回放
	 */
	public ECGProgramFragment(String filePath, int type) {
		this.filePath = filePath;
		mStatus = 4294967312L;
		mName = (type == 0) ? DfthMonitorApplication.getStringRes(R.string.ecg_program) : DfthMonitorApplication.getStringRes(R.string.base_program);
		
		// 以ecg文件及对应的dat文件路径构造ECGLocal
		new ECGLocal(filePath.replace("ecg", "dat"), filePath);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The view is read from appSetup again on each call, so a null result just skips the
		// forwarding.
		ecgPlayBackView = appSetup.getPlayBackView();
		if(ecgPlayBackView != null) {
			return ecgPlayBackView.onKeyUp(keyCode, event);
		}
		return false;
	}
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The result of hecg is cast to ReplayAppSetup, which is both the returned view and the
		// source of the play-back view.
		appSetup = (ReplayAppSetup) new ECGHistoryCreate().hecg(getActivity(), filePath);
		return appSetup;
	}

	@Override
	public void quit() {
		ecgPlayBackView = appSetup.getPlayBackView();
		if(ecgPlayBackView != null) {
			ecgPlayBackView.quit();
		}
	}

	/**
	 * back
	 */
	@Override
	public void back() {
		ecgPlayBackView = appSetup.getPlayBackView();
		if(ecgPlayBackView != null) {
			ecgPlayBackView.back();
		}		
	}

	/**
	 * jump
	 */
	@Override
	public void jump() {
		ecgPlayBackView = appSetup.getPlayBackView();
		if(ecgPlayBackView != null) {
			ecgPlayBackView.jump();
		}
	}

}
