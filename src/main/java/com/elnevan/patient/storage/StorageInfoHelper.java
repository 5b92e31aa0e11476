/*
 * Generic contract for adding, updating and querying stored items by variable parameters.
 */
package com.elnevan.patient.storage;

import java.util.List;

public interface StorageInfoHelper<T, E> {
	void addItem(T t);

	void updateItem(T t);

	List<T> findItems(E... params);

}
