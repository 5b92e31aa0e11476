/*
 * Declares back, jump and quit callbacks plus a boolean key-up handler.
 */
package com.elnevan.patient.api;

import android.view.KeyEvent;

public interface FullScreenUtilsInterface {

    public void back();

    public void jump();

    public void quit();

    public boolean onKeyUp(int keyCode, KeyEvent event);

}
