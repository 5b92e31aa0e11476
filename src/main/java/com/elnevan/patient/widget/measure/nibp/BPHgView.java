/*
 * Draws a vertical column gauge: a scaled background image, a scale of tick lines with labels, and
 * a gradient bar whose rounded top tracks the current reading. Every onDraw first refreshes the
 * size fields and sets the bitmap field in drawBackground, and both drawDiffPix and drawBlockData
 * measure against that bitmap. setValue stores a reading, and pause and reset store -1, which
 * means no reading. All three redraw through postInvalidate, so they can be called from threads
 * other than the UI thread.
 */
package com.elnevan.patient.widget.measure.nibp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.widget.measure.NibpMeasureView;

/**
 * 血压值的图形显示
 */
public class BPHgView extends View implements NibpMeasureView.MeasureStatusInterface {
    /**
     * 量值
     */
    private short bpdata = -1;
    /**
     * 数据条的画笔
     */
    private Paint dataPaint = new Paint();
    /**
     * Gradient stops for the bar, applied left to right across its width at 0, 0.7025 and 1, in
     * the order THIRD, SECOND, FRIST.
     */
    private static final int INNER_THIRD_COLOR = 0xFF212121;
    private static final int INNER_SECOND_COLOR = 0xFFFFFFFF;
    private static final int INNER_FRIST_COLOR = 0xFF888888;

    /**
     * Label text size in pixels, chosen once in the constructor from the screen width.
     */
    private int textSizeHg;
    private int width;
    private int height;

    private Bitmap bitmap;
    private int widthPixels;
    /**
     * One ninth of the view width and one twentieth of its height, recomputed on every draw; tick
     * i of the scale sits at y = i * everyHeight.
     */
    private float everyWidth;
    private float everyHeight;

    public BPHgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataPaint.setAntiAlias(true);
        initalizeWidthPix();
    }

    private void initalize(Canvas canvas) {
        width = this.getWidth();
        height = this.getHeight();
        everyWidth = width / 9.0f;
        everyHeight = height / 20.0f;
    }

    private void initalizeWidthPix() {
        // Tiered by screen width: 1000 px or more gives 30, 900 gives 25, 600 gives 22 and 480
        // gives 16.
        widthPixels = DfthMonitorApplication.getHeight().widthPixels;
        if (widthPixels >= 1000) {
            textSizeHg = 30;
        } else if (widthPixels >= 800) {
            textSizeHg = 25;
        } else if (widthPixels >= 500) {
            textSizeHg = 22;
        } else {
            textSizeHg = 16;
        }
    }

    private void drawHGView(Canvas canvas) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(this.getContext().getResources().getColor(R.color.gray_black));
        paint.setTextSize(textSizeHg);

        drawDiffPix(paint, canvas);

    }

    /**
     * The bar is inset by 1.5/11 of the bitmap width on each side, and its bottom is 1/32 of the
     * height above the view bottom. One 20-unit scale step spans everyHeight, so everyValue is the
     * height of one unit and the zero line is at 17 * everyHeight. Example: height 400 gives
     * everyHeight 20 and everyValue 1, so a reading of 120 puts the scale point at y 220.
     */
    private void drawBlockData(short cur_press, Canvas canvas) {
        RectF rect = new RectF();
        float currentWidth = bitmap.getWidth();
        rect.left = 1.5f * currentWidth / 11.0f;
        rect.right = currentWidth - 1.5f * currentWidth / 11.0f;
        rect.bottom = height - height / 32.0f;
        float everyValue = everyHeight / 20.0f;
        if (cur_press != -1) {
            // The top is lowered by half the bar width so that the half-oval cap drawn below ends
            // at the scale point instead of rising above it.
            rect.top = 17 * everyHeight - cur_press * everyValue + rect.width() / 2.0f;
        } else {
            // A value of -1 means no reading, so the bar starts at the zero line.
            rect.top = 17 * everyHeight + rect.width() / 2.0f;
        }
        Shader shader = new LinearGradient(rect.left, rect.bottom, rect.right, rect.bottom, new int[]{INNER_THIRD_COLOR, INNER_SECOND_COLOR, INNER_FRIST_COLOR}, new float[]{0, 0.7025f, 1}, Shader.TileMode.REPEAT);
        dataPaint.setShader(shader);
        if (canvas != null) {
            // The body is skipped when its top lies above the view, but the cap is still drawn.
            if (rect.top > 0)
                canvas.drawRect(rect, dataPaint);
            // Moves top back up to the scale point. The arc sweeps 180 degrees from 180, which is
            // the upper half of an oval one bar width tall, so it meets the body near its top.
            rect.top = rect.top - rect.width() / 2.0f;
            RectF arc = new RectF(rect.left, rect.top + 2, rect.left + rect.width(), rect.top
                    + rect.width());
            canvas.drawArc(arc, 180, 180, false, dataPaint);
        }
    }

    /**
     * drawBackGround must run before drawBlockData because it sets bitmap and the size fields that
     * the bar geometry reads.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackGround(canvas);
        drawBlockData(bpdata, canvas);
    }

    private void drawBackGround(Canvas canvas) {
        initalize(canvas);
        drawBackground(canvas);
        drawHGView(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // The scaled image is cached under its resource id as a string, so later draws that hit
        // the cache reuse the size made by the draw that first filled it.
        bitmap = BitmapCache.getCache().getBitmapFromMemCache(String.valueOf(R.drawable.hg_back));
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.hg_back, options);
            // small assigns this.bitmap, and that field is what gets cached. small scales by width
            // and height, so initalize must already have run.
            small(bitmap2);
            BitmapCache.getCache().addBitmapToMemoryCache(String.valueOf(R.drawable.hg_back), bitmap);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    public void reset() {
        bpdata = -1;
        postInvalidate();
    }

    /**
     * Draws 16 ticks, for i from 2 to 17. Each is labelled with getDefaultUnitValue of 300 - (i -
     * 2) * 20, so i = 2 gives 300 and i = 17 gives 0. Each line starts just inside the right edge
     * of the bitmap and runs one everyWidth long. Each label ends at the view's right edge and is
     * lowered by textSizeHg / 2.5 so it sits beside its line.
     */
    private void drawDiffPix(Paint paint, Canvas canvas) {
        float left = bitmap.getWidth() - 0.5f * bitmap.getWidth() / 11;
        float right = left + everyWidth;
        paint.setTextSize(textSizeHg);
        for (int i = 2; i < 18; i++) {
            String heigth = String.valueOf(DfthMonitorApplication.getDefaultUnitValue(300 - (i - 2) * 20));
            canvas.drawLine(left, i * everyHeight, right, i * everyHeight, paint);
            int textWidth = getTextWidth(paint, heigth);
            canvas.drawText(heigth, width - textWidth, i * everyHeight + textSizeHg / 2.5f, paint);
        }
    }

    /**
     * 计算文字的宽度
     */
    public static int getTextWidth(Paint pf, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            pf.getTextWidths(str, widths);
            for (int j = 0; j < widths.length; j++) {
                // The cast applies after each addition, so fractions are dropped per character:
                // widths 10.6 and 10.6 give 10 and then 20. Null or empty text returns 0.
                iRet = (int) (iRet + widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Scales the image to the view width divided by 1.5 and the full view height, and stores the
     * result in the bitmap field instead of returning it.
     */
    public void small(Bitmap bitmap) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(width / 1.5f / bitmapWidth, height / bitmapHeight);
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
                .getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void setValue(short data) {
        this.bpdata = data;
        postInvalidate();
    }

    @Override
    public void pause() {
        // Pausing clears the bar back to no reading.
        reset();
    }

    @Override
    public void start() {

    }
}
