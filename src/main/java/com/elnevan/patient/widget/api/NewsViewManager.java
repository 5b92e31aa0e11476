/*
 * A process-wide registry of badge targets keyed by NewsType. add wraps a view in a NewsClass,
 * which attaches a BadgeView to that view, and remove drops an entry from its type's list.
 * getManager creates the single instance lazily on first call; the context argument is not kept.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.view.View;

import com.elnevan.patient.about.badger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsViewManager {
	
	private static NewsViewManager manager;
	private Map<NewsType,List<NewsClass>> maps = new HashMap<NewsType,List<NewsClass>>();
	
	public static class NewsClass{
		private Class<?> cla;
		private BadgeView badgeView;
		
		/**
		 * The BadgeView is built from the given view and that view's context, so the view must be
		 * non-null.
		 */
		public NewsClass(Class<?> cla,View view){
			this.cla = cla;
			badgeView = new BadgeView(view.getContext(),view);
		}

		public Class<?> getCla() {
			return cla;
		}

		public void setCla(Class<?> cla) {
			this.cla = cla;
		}

		public BadgeView getBadgeView() {
			return badgeView;
		}

		public void setBadgeView(BadgeView badgeView) {
			this.badgeView = badgeView;
		}
		
		public void toggle(){
			badgeView.toggle();
		}
		
		public void setText(String number){
			badgeView.setText(number);
		}
		
		public void increNumber(){
			badgeView.increment(1);
		}
		
		public void hide(){
			badgeView.hide();
		}
	}
	
	public enum NewsType{
		QUESTION_MESSAGE
	}
	
	private NewsViewManager(Context context){
	}
	
	public static NewsViewManager getManager(Context context){
		if(manager == null){
			manager = new NewsViewManager(context);
		}
		return manager;
	}
	
	public void remove(NewsType type,NewsClass cla){
		// NewsClass does not override equals, so removal matches by identity; an unknown type or a
		// missing entry leaves the map unchanged.
		if(maps.containsKey(type)){
			List<NewsClass> list = maps.get(type);
			list.remove(cla);
		}
	}
	
	/**
	 * Registers one view per type; a later call for an existing type replaces the earlier view.
	 */
	public void add(NewsType type,View view,Class<?> cla){
		if(!maps.containsKey(type)){
			List<NewsClass> list = new ArrayList<NewsClass>();
			NewsClass cl = new NewsClass(cla,view);
			list.add(cl);
			maps.put(type,list);
		}else{
			List<NewsClass> list = maps.get(type);
			list.clear();
			list.add(new NewsClass(cla,view));
		}
	}
	
	public void updateNews(){
	}

	public void recover() {
		
	}
}
