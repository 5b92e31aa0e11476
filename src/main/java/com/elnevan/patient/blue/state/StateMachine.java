package com.elnevan.patient.blue.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstract event-driven machine; curV and preV are the current and previous states.
 */
public abstract class StateMachine<K,V> implements Parcelable {
	protected  V curV,preV;
	/**
	 * 机器反馈
	 * @param newState
	 */
	public abstract void onAction(V newState);
	/**
	 * 处理事件
	 * @param data
	 */
	public abstract void processEvent(K data);
	/**
	 * 后续事件
	 */
	public abstract void backEvent();
	/**
	 * 安数信息
	 * @param cur
	 * @param state
	 * @param event_name
	 */
	public abstract void addTransTable(V cur, V state,String event_name);
	/**
	 * 初始化机器
	 */
	public abstract void initTable();
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Nothing is written, so a machine rebuilt from a Parcel keeps none of its state.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
	}
}
