/*
 * Returns the title text for the item at a given position.
 */
package com.elnevan.patient.widget.api;

public interface TitleProvider {

	String getTitle(int position);

}
