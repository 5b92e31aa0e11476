/*
 * Extends the table builder contract with a second cursor conversion and an update that builds
 * column values for an index and an object.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 请求数据转换	
 */
public abstract class DataBaseHttpDataBuilder<T> implements DatabaseBuilder<T>{

	/**
	 * Cursor转换为T对象
	 * @param cursor
	 * @return
	 */
	public abstract T builderHttpData(Cursor cursor);
	
	public abstract ContentValues update(int index,T data);
	
}
