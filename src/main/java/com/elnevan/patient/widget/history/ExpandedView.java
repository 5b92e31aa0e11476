/*
 * Lets a row switch between an expanded and a folded layout.
 */
package com.elnevan.patient.widget.history;

public interface ExpandedView {
	
	public enum ViewStatus{
		EXTANDED,
		FOLD
	}
	
	public void extandedView();
	
	public void foldView();
}
