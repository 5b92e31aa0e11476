/*
 * Combines the sliding menu's four open and close listener callbacks into one type to implement.
 */
package com.elnevan.patient.menu;

import com.elnevan.patient.menu.SlidingMenu;

public interface MenuListeners extends SlidingMenu.OnOpenedListener, SlidingMenu.OnOpenListener,
        SlidingMenu.OnCloseListener, SlidingMenu.OnClosedListener {
    
}
