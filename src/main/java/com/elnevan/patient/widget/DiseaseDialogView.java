/*
 * Draws the disease_name strings as a 3-column grid of colored cells that toggle focus when
 * tapped. Focused cells are opaque and unfocused ones faded. Setup is deferred to the first
 * onDraw, once the view has a size: it builds the models, computes the cell size, loads a
 * key-press sound and applies any names given by setCurrentContent. getName returns the focus
 * flags as 1 or 0 in string order.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

import java.util.ArrayList;
import java.util.List;

public class DiseaseDialogView extends View implements View.OnTouchListener {

    private final int widthCount = 3;
    private final int heightCount = 5;
    /**
     * The gap in pixels between cells and around the grid edge.
     */
    private final int textAlian = 10;
    private Context context;

    class TextModel {
        String text;
        int backGroundColor;
        int textColor;
        boolean isFocus;
        float textSize;
        int location_x; // 首索引
        int location_y; // 二索引
    }

    private int everyGrid;
    private int everyGrid_y;
    private int width;
    private int height;

    private SoundPool soundPool;
    private int sound_id = 0;
    private List<TextModel> models = new ArrayList<DiseaseDialogView.TextModel>();
    /**
     * The length of the array returned by getName.
     */
    private final int totalCount = 15;// 总个数

    public DiseaseDialogView(Context context) {
        super(context);
        this.context = context;
    }

    public DiseaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initalize() {
        String[] strings = DfthMonitorApplication.getStringArrayRes(R.array.disease_name);
        // Up to 5 concurrent streams on the system stream, with the key-press sound loaded once
        // for every tap.
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        sound_id = soundPool.load(getContext(), R.raw.keypress_standard, 1);

        setOnTouchListener(this);
        for (int i = 0; i < strings.length; i++) {
            TextModel tv = new TextModel();
            tv.text = strings[i];
            tv.backGroundColor = context.getResources().getColor(R.color.histroy_green);
            tv.textColor = context.getResources().getColor(R.color.white);
            tv.textSize = context.getResources().getDimension(R.dimen.userdisease_text);
            // The index is split row-major: string 4 goes to row 1 (location_x) and column 1
            // (location_y).
            tv.location_x = i / widthCount;
            tv.location_y = i % widthCount;
            models.add(tv);
        }
        width = getWidth();
        height = getHeight();
        // Subtracting 40 leaves room for four 10-px gaps across three columns, so a width of 340
        // gives 100-px cells. The height keeps 60 px over five rows.
        everyGrid = (width - 40) / 3;
        everyGrid_y = (height - 60) / 5;
        // Runs after the models exist, so setCurrentContent has to be called before the first draw
        // to take effect.
        initOld();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getWidth is 0 before layout, so setup waits for the first draw that sees a laid-out
        // size. width then stays nonzero and setup is not repeated.
        if (width == 0) {
            initalize();
        }
        drawGrid(canvas);
    }


    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect();
        for (int i = 0; i < models.size(); i++) {
            TextModel model = models.get(i);
            paint.setTextSize(model.textSize);
            paint.setColor(model.backGroundColor);
            // Alpha is set after setColor because setColor also resets alpha.
            paint.setAlpha(model.isFocus ? 255 : 100);
            // Column c starts at c*everyGrid + (c+1)*10; with 100-px cells, column 1 spans 120 to
            // 220, and rows are placed the same way.
            rect.left = model.location_y * everyGrid + (model.location_y + 1) * textAlian;
            rect.right = rect.left + everyGrid;
            rect.top = model.location_x * everyGrid_y + (model.location_x + 1) * textAlian;
            rect.bottom = rect.top + everyGrid_y;
            canvas.drawRect(rect, paint);
            // Setting the text color resets the alpha, so the text uses textColor's own alpha and
            // not the faded cell alpha.
            paint.setColor(model.textColor);
            String text = model.text;
            if (text.contains("\n")) {
                String string [] = text.split("\n");
                for (int j = 0; j < string.length; j++) {
                        int width = getTextWidth(paint, string[j]);
                        // Line j has its baseline at (j+2)/4 of the cell height, so two lines sit
                        // at one half and three quarters down, each centered by its measured
                        // width.
                        canvas.drawText(string[j], rect.left + rect.width() / 2 - width / 2, rect.top + (j+2)*rect.height() / 4, paint);
                }
            }else {
                int width = getTextWidth(paint, text);
                // The baseline is dropped half the text size below center so a single line looks
                // vertically centered.
                canvas.drawText(text, rect.left + rect.width() / 2 - width / 2, rect.top + rect.height() / 2 + model.textSize / 2, paint);
            }
        }
    }

    /**
     * 判断点击是否处于矩形框
     */
    private boolean isInnerRect(Rect rect, float x, float y) {
        // Edges are inclusive, so a tap on a shared border counts for every cell touching it.
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lift toggles a cell, and returning true consumes every event so the
        // gesture keeps reaching this listener.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            checkRectClickEvent(x, y);
        }
        return true;
    }

    private void checkRectClickEvent(float x, float y) {
        for (int i = 0; i < models.size(); i++) {
            TextModel model = models.get(i);
            Rect tempRect = new Rect();
            // This must match the rectangle math in drawGrid, or taps would toggle cells other
            // than the ones drawn.
            tempRect.left = model.location_y * everyGrid + (model.location_y + 1) * textAlian;
            tempRect.top = model.location_x * everyGrid_y + (model.location_x + 1) * textAlian;
            tempRect.right = model.location_y * everyGrid + (model.location_y + 1) * textAlian + everyGrid;
            tempRect.bottom = model.location_x * everyGrid_y + (model.location_x + 1) * textAlian + everyGrid_y;
            boolean isInnerRect = isInnerRect(tempRect, x, y);
            if (isInnerRect) {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The current music stream volume is passed as both channel volumes, so a muted
                // music stream plays nothing.
                soundPool.play(sound_id, volume, volume, 0, 0, 1);
                model.isFocus = !model.isFocus;
                postInvalidate();
            }
        }
    }


    /**
     * Adds up the width of each character and truncates to int after every addition: widths 3.6
     * and 3.6 give 3 and then 6. Null or empty text gives 0.
     */
    public static int getTextWidth(Paint paint, String text) {
        int iRet = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < widths.length; j++) {
                iRet = (int) (iRet + widths[j]);
            }
        }
        return iRet;
    }

    public void reset() {
        if (models != null && models.size() > 0) {
            for (TextModel model : models) {
                model.isFocus = false;
            }
            postInvalidate();
        }
    }

    private String contentStr;

    public void initOld() {
        // contentStr is split on commas, and each model whose text without line breaks equals a
        // part is marked focused. Empty or null input changes nothing.
        if (contentStr != null && !"".equals(contentStr)) {
            String splits[] = contentStr.split(",");
            for (TextModel model : models) {
                for (int i = 0; i < splits.length; i++) {
                    if (splits[i].equals(model.text.replaceAll("\n", ""))) {
                        model.isFocus = true;
                        break;
                    }
                }
            }
            postInvalidate();
        }
    }

    /**
     * Only stores the string; it is applied by initOld during the deferred setup.
     */
    public void setCurrentContent(String content) {
        this.contentStr = content;
    }

    public int[] getName() {
        // Slots after the last model stay 0.
        int array[] = new int[totalCount];
        for (int i = 0; i < models.size(); i++) {
            TextModel model = models.get(i);
            array[i] = model.isFocus ? 1 : 0;
        }
        return array;
    }
}
