/*
 * Merges the four SlidingMenu open and close callbacks so one object can receive all of them.
 */
package com.elnevan.patient.measure.ecg;

import com.elnevan.patient.menu.SlidingMenu;

public interface MenuListener extends SlidingMenu.OnOpenListener,
									   SlidingMenu.OnOpenedListener,
									   SlidingMenu.OnCloseListener,
									   SlidingMenu.OnClosedListener{
}
