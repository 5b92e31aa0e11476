/*
 * Keeps one shared table from event-name strings to listener lists and delivers HandlerEvents to
 * them. Listeners join with addEventListener and leave with removeListener. sendEvent,
 * sendDelayTimeEvent, the delayed sendEvent and sendDirectEvent post one message per matching
 * listener to a main-looper Handler, whose handleMessage unpacks the listener and event and calls
 * notifyView on the main thread. sendSynchronizedEvent instead calls notifyView at once on the
 * caller's thread. Registration, removal and every send lock the singleton held in the static
 * field, so getManager must already have run.
 */
package com.elnevan.patient.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnevan.patient.fragment.AdsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HandlerManager{
	private static HandlerManager handlerManager;
	/**
	 * At most one listener of each concrete class is stored per name, because addEventListener
	 * skips a second one. A list that becomes empty stays in the map.
	 */
	private Map<String, List<NotifyInterface>> tables = new HashMap<String, List<NotifyInterface>>();
	/**
	 * msg.obj is always the two-element array {listener, event} built by the send methods.
	 * Delivery runs on the main thread whatever thread sent the event, and notifyView's return
	 * value is ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Object obj[] = (Object[]) msg.obj;
			NotifyInterface view = (NotifyInterface) obj[0];
			HandlerEvent event = (HandlerEvent) obj[1];
			if(view != null)
				view.notifyView(event);
		}
	};
	private HandlerManager() {}
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static HandlerManager getManager() {
		if(handlerManager == null){
			handlerManager = new HandlerManager();
		}
		return handlerManager;
	}
	/**
	 * 判断对象是否存在
	 * @param eventName
	 * @param cla
	 */
	public  boolean isExistNotifyInterface(String eventName,Class<?> cla){
		// Uses exact runtime-class equality, so an instance of a subclass of cla does not count.
		// An unknown event name gives false.
		boolean isExist = false;
		boolean exist = tables.containsKey(eventName);
		if(exist){
			List<NotifyInterface> list = tables.get(eventName);
			Iterator<NotifyInterface> iterator = list.iterator();
			while(iterator.hasNext()){
				NotifyInterface inter = iterator.next();
				if(inter.getClass().equals(cla)){
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}
	/**
	 * 增加消息监听;如果增加重复的消息监听，不处理
	 * @param anInterface
	 * @param eventName 消息标示;
	 */
	public void addEventListener(NotifyInterface anInterface , String eventName) {
		// The same lock guards removal and sending, so these methods never change a list while one
		// of them is iterating it.
		synchronized (handlerManager) {
			boolean exist = tables.containsKey(eventName);
			if(exist){
				List<NotifyInterface> list = tables.get(eventName);
				Iterator<NotifyInterface> iterator = list.iterator();
				while(iterator.hasNext()){
					NotifyInterface inter = iterator.next();
					// Duplicates are judged by class name. If two AdsFragment instances register
					// for ADS_CHANGE, only the first is stored, and the second returns here
					// without being added.
					if(inter.getClass().getName().equals(anInterface.getClass().getName())){
						return;
					}
				}
				list.add(anInterface);
			}else{
				List<NotifyInterface> list = new ArrayList<NotifyInterface>();
				list.add(anInterface);
				tables.put(eventName, list);
			}
		}
	}
	/**
	 * 解除消息监听
	 * @param anInterface 	
	 * @param eventName
	 */
	public void removeListener(NotifyInterface anInterface , String eventName){
		synchronized (handlerManager) {
			if(tables.containsKey(eventName)){
				List<NotifyInterface> list = tables.get(eventName);
				// Removes only that exact instance. Removing the second instance from the example
				// above does nothing, and the first instance stays registered.
				list.remove(anInterface);
			}
		}
	}
	/**
	 * 同步发送消息(线程) 
	 * @param event
	 * @return
	 */
	public boolean  sendSynchronizedEvent(HandlerEvent event){
		// Compares every key with the event name; the effect matches a direct lookup in the map.
		synchronized (handlerManager) {
			Set<String> keys = tables.keySet();
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				if(key.equals(event.getEventName())){
					List<NotifyInterface> list = tables.get(key);
					Iterator<NotifyInterface> inIterator = list.iterator();
					while(inIterator.hasNext()){
						NotifyInterface in = inIterator.next();
						Object obj[] = {in , event};
						// notifyView runs on the caller's thread while the lock is held and the
						// list is being iterated. A listener must not add or remove listeners for
						// this name from inside that call, or the iterator fails.
						in.notifyView(event);
					}
				}
			}
		}
		// Every send method returns true, so the result carries no information about delivery.
		return true;
	}
	/**
	 * 延迟毫秒发送消息
	 * @param event
	 * @param time
	 * @return
	 */
	public boolean sendDelayTimeEvent(HandlerEvent event , long time) {
		synchronized (handlerManager) {
			if(tables.containsKey(event.getEventName())){
				List<NotifyInterface> list = tables.get(event.getEventName());
				Iterator<NotifyInterface> iterator = list.iterator();
				while (iterator.hasNext()) {
					NotifyInterface notifyInterface = iterator.next();
					Object obj[] = {notifyInterface , event};
					// time is a delay in milliseconds. Each message holds its listener from the
					// moment of sending, so a listener removed during the delay still receives the
					// event.
					handler.sendMessageDelayed(handler.obtainMessage(0 , obj),time);
				}
			}
			return true;
		}
	}
	/**
	 * 发送事件
	 * @param event
	 * @return
	 */
	public boolean sendEvent(HandlerEvent event) {
		synchronized (handlerManager) {
			if(tables.containsKey(event.getEventName())){
				List<NotifyInterface> list = tables.get(event.getEventName());
				Iterator<NotifyInterface> iterator = list.iterator();
				while (iterator.hasNext()) {
					NotifyInterface notifyInterface = iterator.next();
					Object obj[] = {notifyInterface , event};
					// Posted even when the caller is already on the main thread, so notifyView
					// runs after the current message finishes, not inside this call.
					handler.obtainMessage(0, obj).sendToTarget();
				}
			}
			return true;
		}
	}
	/**
	 * 延时发送消息
	 * 
	 * @param event
	 * @return
	 */
	public boolean sendEvent(HandlerEvent event , long time) {
		synchronized (handlerManager) {
			if(tables.containsKey(event.getEventName())){
				List<NotifyInterface> list = tables.get(event.getEventName());
				Iterator<NotifyInterface> iterator = list.iterator();
				while (iterator.hasNext()) {
					NotifyInterface notifyInterface = iterator.next();
					Object obj[] = {notifyInterface , event};
					// Same behaviour as sendDelayTimeEvent.
					handler.sendMessageDelayed(handler.obtainMessage(0 , obj),time);
				}
			}
			return true;
		}
	}
	/**
	 * 直接发送消息
	 * @param cls 接收对象的类
	 * @param event	消息载体
	 * @return
	 */
	public boolean sendDirectEvent(Class cls , HandlerEvent event) {
		synchronized (handlerManager) {
			if(tables.containsKey(event.getEventName())){
				List<NotifyInterface> list = tables.get(event.getEventName());
				Iterator<NotifyInterface> iterator = list.iterator();
				while (iterator.hasNext()) {
					NotifyInterface notifyInterface = iterator.next();
					// Exact class match. Since addEventListener keeps at most one listener per
					// class name, at most one listener receives the event.
					if(notifyInterface.getClass().equals(cls)){
						Object obj[] = {notifyInterface , event};
						handler.obtainMessage(0, obj).sendToTarget();
					}
				}
			}
			return true;
		}
	}
	/**
	 * 判断广告是否显示
	 * @return
	 */
	public static boolean  isCurrentAdsFragment(){
		// True while some AdsFragment instance is registered under ADS_CHANGE.
		return getManager().isExistNotifyInterface(EventNameMessage.ADS_CHANGE,AdsFragment.class);
	}
}
