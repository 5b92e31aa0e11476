/*
 * A contract to bind and unbind values of type T, or clear them all.
 */
package com.elrinex.tkecg_h01.api;

public interface IListener<T> {
	
	void bind(T data);
	
	void unBind(T data);
	
	void clear();
}
