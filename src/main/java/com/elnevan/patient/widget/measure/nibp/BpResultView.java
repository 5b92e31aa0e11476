/*
 * Shows a finished reading in two equal halves. The upper half is an inflated layout holding the
 * ssy, szy and beat values with the unit, and the lower half is a NibpAnimView dial. setData takes
 * the first BpData of the NibpData, fills in the texts, passes the dial the level from
 * NIBPUtils.getLevel and starts it. The dial draws a six-colour ring and moves a notch-shaped
 * pointer one degree per frame toward the angle for that level, drawing the text for whichever
 * band the pointer is in.
 */
package com.elnevan.patient.widget.measure.nibp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BpData;
import com.elnevan.patient.api.NIBPGroupData;
import com.elnevan.patient.api.NIBPUtils;
import com.elnevan.patient.measure.nibp.NibpData;

public class BpResultView extends LinearLayout {
    private TextView result_ssy;
    private TextView result_szy;
    private TextView result_ml;
    private TextView result_ssy_unit;
    private TextView result_szy_unit;
    private NibpAnimView animView ;

    /**
     * The values last read by setData, which setUI shows as plain integers.
     */
    private int ssy = 0;
    private int szy = 0;
    private int beat = 0;
    public static final int NORMAL = 0;
    public static final int HIGHTBP = 1;
    public static final int LOWBP = 2;

    public BpResultView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        initalize();
    }

    public void initalize() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bp_result_home, null);
        animView = new NibpAnimView(getContext());
        // Both children get height 0 and weight 1, so they split the vertical space equally.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        addView(view, layoutParams);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        addView(animView,layoutParams);
        result_ssy = (TextView) view.findViewById(R.id.result_ssy_bp);
        result_szy = (TextView) view.findViewById(R.id.result_szy_bp);
        result_ml = (TextView) view.findViewById(R.id.result_ml_bp);
        result_ssy_unit = (TextView) view.findViewById(R.id.result_ssy_unit);
        result_szy_unit = (TextView) view.findViewById(R.id.result_szy_unit);
    }

    public void setData(NibpData nibpData) {
        if (nibpData != null) {
            // Only element 0 of getData() is read, so the list must not be empty.
            BpData bpdata = (BpData) nibpData.getData().get(0);
            this.ssy = bpdata.getSsy();
            this.szy = bpdata.getSzy();
            this.beat = bpdata.getBeat();
            setUI(nibpData);
        }
    }

    private void setUI(NibpData data) {
        // The single unit string from getDefaultUnit labels both the ssy and szy values.
        String uint = DfthMonitorApplication.getDefaultUnit();
        if (result_ssy != null) {
            result_ssy.setText(ssy+"");
        }
        if (result_szy != null) {
            result_szy.setText(szy+"");
        }
        if (result_ml != null) {
            result_ml.setText(beat+"");
        }
        if(result_ssy_unit != null){
            result_ssy_unit.setText(uint);
        }
        if(result_szy_unit != null){
            result_szy_unit.setText(uint);
        }
        animView.setDspLevel(NIBPUtils.getLevel(data));
        animView.start();
    }

    public class NibpAnimView extends View{
        private Paint paint = new Paint();
        private RectF rectf;
        /**
         * Pointer position in degrees, measured counter-clockwise on screen from the positive x
         * axis. It starts at 240, the start of the first band, and afterwards only the animation
         * changes it, so a later start continues from where the last sweep stopped.
         */
        private int currentAngle = 240;
        private Path path = new Path();
        /**
         * The angle the sweep stops at, set by setDspLevel.
         */
        private int dspAngle;
        /**
         * drawText reads indexes 0 to 5, so the array needs at least six entries.
         */
        private String[] levels = DfthMonitorApplication.getStringArrayRes(R.array.nibp_level_text);
        private NIBPGroupData.NIBP_LEVEL dspLevel;

        public NibpAnimView(Context context) {
            super(context);
        }

        public NibpAnimView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public NibpAnimView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (rectf == null)
                rectf = new RectF();
            // The dial box is a centred square with sides 3/5 of the width. For width 500 and
            // height 400 it spans x 100 to 400 and y 50 to 350.
            rectf.left = getWidth() / 5.0f;
            rectf.right = getWidth() * 4 / 5.0f;
            rectf.top = (getHeight() - getWidth() * 3 / 5.0f) / 2.0f;
            rectf.bottom = rectf.top + getWidth() * 3 / 5.0f;
            // 重画当前view
            canvas.drawColor(DfthMonitorApplication.getColorRes(R.color.home_view_back));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffc9caca);
            paint.setAntiAlias(true);
            // Gray sector sweeping 300 degrees clockwise from 120. drawColor's six 50-degree
            // sectors then cover it exactly.
            canvas.drawArc(rectf, 120, 300, true, paint);
            // 配色
            drawColor(canvas);

            // 重置画笔颜色为当前背景色
            paint.setColor(DfthMonitorApplication.getColorRes(R.color.home_view_back));
            // Shrinking the box by width/15 on each side and filling it with the background colour
            // hollows the sectors into a ring. For width 500 the outer radius is 150 and the inner
            // radius is about 117.
            rectf.left += getWidth() / 15.0f;
            rectf.right -= getWidth() / 15.0f;
            rectf.top += getWidth() / 15.0f;
            rectf.bottom -= getWidth() / 15.0f;
            canvas.drawArc(rectf, 0, 360, true, paint);
            float startxc = getWidth() / 2.0f;
            float startyc = getHeight() / 2.0f;
            // Canvas angles run clockwise, so 360 - currentAngle converts the pointer angle. The
            // tip lies at 2.8/10 of the width from the centre, which is 140 for width 500 and
            // falls inside the ring.
            float startX = startxc
                    + (float) (2.8 * getWidth() / 10 * Math.cos(((360 - currentAngle) * Math.PI) / 180));
            float startY = startyc
                    + (float) (2.8 * getWidth() / 10 * Math.sin(((360 - currentAngle) * Math.PI) / 180));
            path.reset();
            path.moveTo(startX, startY);
            float nextX;
            float nextY;
            // The two other corners lie on lines through the tip at currentAngle plus and minus 15
            // degrees, one twentieth of the width closer to the centre. Near horizontal angles
            // (0–45, 135–225, 315–360) the corners step in x and use tan. At other angles they
            // step in y and use 1/tan, which keeps the slope finite near 90 and 270. The minus
            // sign accounts for the canvas y axis pointing down.
            if ((currentAngle >= 135 && currentAngle <= 225) || (currentAngle <= 45 && currentAngle >= 0)
                    || (currentAngle >= 315 && currentAngle <= 360)) {
                if (startX >= startxc)
                    nextX = startX - getWidth() / 20.0f;
                else
                    nextX = startX + getWidth() / 20.0f;
                nextY = (float) ((-Math.tan(((currentAngle + 15) * Math.PI) / 180)) * (nextX - startX)
                        + startY);
                path.lineTo(nextX, nextY);

                if (startX >= startxc)
                    nextX = startX - getWidth() / 20.0f;
                else
                    nextX = startX + getWidth() / 20.0f;
                nextY = (float) ((-Math.tan(((currentAngle - 15) * Math.PI) / 180)) * (nextX - startX)
                        + startY);
                path.lineTo(nextX, nextY);
            } else {
                if (startY >= startyc)
                    nextY = startY - getWidth() / 20.0f;
                else
                    nextY = startY + getWidth() / 20.0f;
                nextX = (float) (1 / (-Math.tan(((currentAngle + 15) * Math.PI) / 180)) * (nextY - startY)
                        + startX);
                path.lineTo(nextX, nextY);

                if (startY >= startyc)
                    nextY = startY - getWidth() / 20.0f;
                else
                    nextY = startY + getWidth() / 20.0f;
                nextX = (float) (1 / (-Math.tan(((currentAngle - 15) * Math.PI) / 180)) * (nextY - startY)
                        + startX);
                path.lineTo(nextX, nextY);
            }
            // The wedge is filled with the background colour, cutting a notch into the ring that
            // serves as the pointer.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(DfthMonitorApplication.getColorRes(R.color.home_view_back));
            canvas.drawPath(path, paint);

            // Each frame lowers the angle by one degree, wrapping from 0 to 360, and requests
            // another frame 2 ms later until the angle equals dspAngle. Starting from 240, a
            // target of 330 takes 240 steps down to 0, one step to 360 and 30 more.
            if (currentAngle == dspAngle) {
                drawText(canvas);
            } else {
                if (currentAngle != 0) {
                    currentAngle--;
                } else {
                    currentAngle = 360;
                }
                drawText(canvas);
                postInvalidateDelayed(2);
            }
        }

        /**
         * Only schedules the first frame; onDraw keeps the sweep going.
         */
        public void start(){
            postInvalidateDelayed(2);
        }

        /**
         * Chooses the text and colour from the band under the pointer, matching drawColor. 190–240
         * gives index 0, 140–190 index 1, 90–140 index 2, 40–90 index 3, 300–350 index 5, and 40
         * or less or above 350 gives index 4. Between 240 and 300, the gap with no band, nothing
         * is drawn. The text baseline sits at the view centre.
         */
        private void drawText(Canvas canvas) {
            paint.setTextSize(100);
            float startxc = getWidth() / 2.0f;
            float startyc = getHeight() / 2.0f;
            paint.setTextAlign(Paint.Align.CENTER);
            if (currentAngle <= 240 && currentAngle >= 190) {
                paint.setColor(0xfff39800);
                canvas.drawText(levels[0], startxc, startyc, paint);
            } else if (currentAngle <= 190 && currentAngle > 140) {
                paint.setColor(0xff8ec31f);
                canvas.drawText(levels[1], startxc, startyc, paint);
            } else if (currentAngle <= 140 && currentAngle > 90) {
                paint.setColor(0xff07913a);
                canvas.drawText(levels[2], startxc, startyc, paint);
            } else if (currentAngle <= 90 && currentAngle > 40) {
                paint.setColor(0xffe94c19);
                canvas.drawText(levels[3], startxc, startyc, paint);
            } else if (currentAngle > 40 && currentAngle <= 350) {
                if (currentAngle <= 350 && currentAngle > 300) {
                    paint.setColor(0xff901e22);
                    canvas.drawText(levels[5], startxc, startyc, paint);
                }
            } else {
                paint.setColor(0xffe60013);
                canvas.drawText(levels[4], startxc, startyc, paint);
            }
        }

        /**
         * The six sectors run clockwise from canvas angle 120 to 60. In pointer angles they are
         * the bands 240–190, 190–140, 140–90, 90–40, 40 through 0 to 350, and 350–300.
         */
        private void drawColor(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xfff39800);
            canvas.drawArc(rectf, 120, 50, true, paint);

            paint.setColor(0xff8ec31f);
            canvas.drawArc(rectf, 170, 50, true, paint);

            paint.setColor(0xff07913a);
            canvas.drawArc(rectf, 220, 50, true, paint);

            paint.setColor(0xffe94c19);
            canvas.drawArc(rectf, 270, 50, true, paint);

            paint.setColor(0xffe60013);
            canvas.drawArc(rectf, 320, 50, true, paint);

            paint.setColor(0xff901e22);
            canvas.drawArc(rectf, 10, 50, true, paint);
        }

        public NIBPGroupData.NIBP_LEVEL getDspLevel() {
            return dspLevel;
        }

        /**
         * Sets the target to the upper edge of the level's band minus getOver(): for example,
         * NIBP_NORMAL with an over of 20 gives 120. For NIBP_HIGHER, an over of 40 or more wraps
         * past 0 to 360 - (over - 40), so 50 gives 350. dspLevel must not be null, because a
         * switch on null throws.
         */
        public void setDspLevel(NIBPGroupData.NIBP_LEVEL dspLevel) {
            this.dspLevel = dspLevel;
            switch (dspLevel) {
                case NIBP_LOW:
                    dspAngle = 190 - dspLevel.getOver();
                    break;
                case NIBP_LOWER:
                    dspAngle = 240 - dspLevel.getOver();
                    break;
                case NIBP_NORMAL:
                    dspAngle = 140 - dspLevel.getOver();
                    break;
                case NIBP_HIGH:
                    dspAngle = 90 - dspLevel.getOver();
                    break;
                case NIBP_HIGHER:
                    if (dspLevel.getOver() >= 40) {
                        dspAngle = 360 - (dspLevel.getOver() - 40);
                    } else {
                        dspAngle = 40 - dspLevel.getOver();
                    }
                    break;
                case NIBP_HIGHEST:
                    dspAngle = 350 - dspLevel.getOver();
                    break;
            }
        }

    }
}
