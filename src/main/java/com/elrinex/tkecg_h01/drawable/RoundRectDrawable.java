/*
 * Draws an anti-aliased rounded rectangle in one fill colour over the drawable's current bounds.
 * The rectangle and radius are rebuilt on every draw, so a change of bounds needs no other call,
 * and alpha and colour filter go onto the shared paint before a redraw is requested.
 */
package com.elrinex.tkecg_h01.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a rounded rectangle in one colour; the corner radius is a fifth of the
 * height.
 */
public class RoundRectDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by each draw so that drawing allocates no rectangle.
     */
    private final RectF mRect = new RectF();

    public RoundRectDrawable(int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        // A 200x50 bound gives a radius of 10, so the corners scale with the height, and a
        // zero-height bound draws square corners.
        float radius = mRect.height() / 5;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent even at full alpha, because the corners outside the curve stay
        // undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
