/*
 * Declares four ways to fill an ImageView with the picture for a type and position, with a
 * fallback resource id; the Sync and disPlayAfter variants change how and when it is drawn.
 */
package com.elnevan.patient.welcome;

import android.widget.ImageView;

public interface PictureItemInterface {
    public void displayItemIconByType(ImageView imageView, int type, int position, int reqResID);
    public void displayItemIconByTypeSync(ImageView imageView, int type, int position, int reqResID);
    public void displayItemIconByType(ImageView imageView, int type, int position, int reqResID , boolean disPlayAfter);
    public void displayItemIconByTypeSync(ImageView imageView, int type, int position, int reqResID , boolean disPlayAfter);
}
