/*
 * Contract for a store that takes items, writes raw data, names its files and closes.
 */
package com.elnevan.patient.storage;

public interface IDataStorage<T extends BaseData> {
	void addItem(T item);

	String getResultFilename();

	String getDataFilename();

	boolean write(Object data);

	void close();
}
