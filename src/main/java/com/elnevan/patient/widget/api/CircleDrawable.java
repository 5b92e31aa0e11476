/*
 * Draws a filled circle with a short text centred in it, built only through createDrawable, which
 * sets both paints once. draw reads the current bounds on every call, so the circle and the text
 * size follow any resize. Alpha and colour filter always go to both paints together and then
 * trigger a redraw.
 */
package com.elnevan.patient.widget.api;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle with a short text centred in it, sized to whatever bounds it is given.
 */
public class CircleDrawable extends Drawable {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private CircleDrawable(int color, int textColor, String text) {
        this.text = text;
        circlePaint.setColor(color);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Drawable createDrawable(int color, int textColor, String text) {
        return new CircleDrawable(color, textColor, text);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        if (text != null) {
            // Sized so the text fits across the circle, at most half its diameter high.
            textPaint.setTextSize(radius);
            float width = textPaint.measureText(text);
            if (width > radius * 1.6f) {
                // Shrinks the size in proportion so the width comes out at 1.6 radius: with radius
                // 20 and text measuring 40 at size 20, the size becomes 20*20*1.6/40 = 16 and the
                // width about 32.
                textPaint.setTextSize(radius * radius * 1.6f / width);
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting half their sum puts the
            // middle of the glyph box on the circle's centre rather than the baseline.
            float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        circlePaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The area outside the circle stays transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
