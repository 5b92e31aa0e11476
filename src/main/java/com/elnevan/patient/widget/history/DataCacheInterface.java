/*
 * Declares a titled view of BaseData items that binds a listener for loading more, can be asked
 * for more (optionally from a time) and redraws from a list.
 */
package com.elnevan.patient.widget.history;

import com.elnevan.patient.storage.BaseData;

import java.util.List;

public interface DataCacheInterface<T extends BaseData> {
	public String getTitleName();

	public void bind(GetMoreListener listener);

	public void needGetMore();

	public void needGetMore(long t);

	interface GetMoreListener {

		public void needGetMore();
	}

	public void updateView(List<T> datas);
}
