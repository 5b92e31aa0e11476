package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 数据库表的建造者
 * @param <T> 相应表的数据模型
 */
public interface DatabaseBuilder<T> {
	
	/**
	 * 将数据搞成属性
	 * @param cursor 
	 * @return
	 */
	public T build(Cursor cursor);
	
	/**
	 * 将对象拆分成Map
	 * @param t
	 * @return
	 */
	public ContentValues deconstruct(T t);
}
