package com.elnevan.patient.blue.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Base state holding outgoing transitions keyed by event name.
 */
public abstract class State<K,V> {
	protected String stateName;
	protected Map<String,V> transMap=new HashMap<String,V>();
	/**
	 * 初始化状态
	 * @param stateName
	 */
	public State(String stateName){
		this.stateName=stateName;
	}
	/**
	 * 获取状态名字
	 * @return
	 */
	public String getStateName(){
		return stateName;
	}
	/**
	 * 安数到状态
	 * @param event_name
	 * @param toState
	 */
	public void addTrans(String event_name,V toState){
		// One target per event name; adding the same name again replaces the earlier target.
		transMap.put(event_name, toState);
	}
	/**
	 * 触发变化
	 * @param machine
	 * @param k 
	 */
	public abstract void onChange(BlueStateMachine machine, K k);
	
	
	@Override
	public String toString() {
		return stateName;
	}
}
