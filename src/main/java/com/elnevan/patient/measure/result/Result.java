/*
 * Holds the measured data and its formatted time. The constructor calls the subclass's
 * addDataToDataBase, so saving happens during super construction, before subclass field
 * initialisers run.
 */
package com.elnevan.patient.measure.result;

import android.os.Parcelable;

import com.elnevan.patient.measure.IData;

public abstract class Result<T extends IData,E> implements Parcelable{

	protected String measureTime;
	
	protected T data;
	
	public Result(T data) {
		this.data = data;
		addDataToDataBase();
	}
	
	public abstract void addDataToDataBase();
	
	public abstract E processData();

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getMeasureTime() {
		return measureTime;
	}
	
}
