/*
 * BaseMeasureView implements all of these as empty methods except onPause.
 */
package com.elnevan.patient.widget.measure;

/**
 * Fragment生命周期对应View接口
 * 
 */
public interface ViewReclyce {
	public void onDestory();

	public void onStart();

	public void onResume();

	public void onPause();

	public void onCreate();
}
