package com.elnevan.patient.widget.api;

/**
 * Size helpers for views laid out by aspect ratio.
 */
public class ViewUtils {

    /**
     * Height for the given width at the ratio heightPart : widthPart, e.g. (1, 2, 720) gives 360.
     */
    public static int getHeightByPercent(float heightPart, float widthPart, int width) {
        // Multiplies before the truncating cast: (1, 3, 100) gives 33.
        return (int) (width * heightPart / widthPart);
    }
}
