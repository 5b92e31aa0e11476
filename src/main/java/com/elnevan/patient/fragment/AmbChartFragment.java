/*
 * Charts the stored readings of one ambulatory blood-pressure plan in landscape. The fragment
 * loads the plan and its recorded pill intakes from the database, forces landscape while it is
 * alive, and hosts AMBChartView. AMBChartView stacks a drawing surface over a legend whose toggles
 * set the shared bottom[] hidden flags. On each draw, ScrollChart paints the background, night
 * shading, grid, scales and pill markers, then the systolic, diastolic and heart-rate points, each
 * placed by time elapsed since the plan start at one column per hour and 30 units per row. The
 * location arrays filled while drawing are reused by the touch handling to hit-test pill icons,
 * open a medication popup and step the selected reading whose values appear as a title.
 */
package com.elnevan.patient.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.tkecg.util.ScreenUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BaseMedicine;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.EatedPill;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.storage.NIBPStorageData;
import com.elnevan.patient.widget.history.ChartBottomView;
import com.elnevan.patient.widget.history.ChartView;
import com.elnevan.patient.widget.history.DataCacheInterface;

import java.util.Calendar;
import java.util.List;

public class AmbChartFragment extends BaseFragment {

    private final static String TAG = "AmbChartFragment";
    /**
     * Raw readings handed in; the plan is looked up from the first one, so the list must hold at
     * least one element.
     */
    private final List<NIBPStorageData> data;
    /**
     * Pill icon and its pressed variant, decoded and scaled on the first pill drawn and then
     * reused for drawing and hit tests.
     */
    private Bitmap bitmap;
    private Bitmap bitmap_p;
    /**
     * Plan whose start time is the chart's time origin; it and the pill intakes below are fetched
     * once in the constructor.
     */
    private MeasurePlanModel plan;
    private List<EatedPill> pills;
    private AMBChartView mChartView;

    public AmbChartFragment(List<NIBPStorageData> data) {
        mStatus = 0x100;
        this.data = data;
        // Only the first reading's plan id is used, and an empty list throws here.
        plan = DataBaseImpl.getDatabase().getPlanById(data.get(0).getPlan_id());
        pills = DataBaseImpl.getDatabase().getPills(plan);
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Landscape is requested before the chart is built; ScrollChart draws nothing until the
        // view is wider than tall.
        init();
        mChartView = new AMBChartView(getActivity(), data);
        return mChartView;
    }

    private void init() {
        ScreenUtils.setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores portrait once the fragment is destroyed, undoing init().
        ScreenUtils.setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Chart container: it filters the readings, stacks the drawing surface over the legend, and
     * turns legend toggles into the hidden flags that ScrollChart reads on every draw.
     */
    private class AMBChartView extends ChartView implements ChartView.BottomViewChangeListener {
        // Hidden flags for: systolic, diastolic, heart rate, standard lines
        private boolean[] bottom = new boolean[]{
                false, false, false, false
        };

        private AMBChartView(Context context, List<NIBPStorageData> data) {
            super(context, data);
            // Zero readings are dropped so they neither plot at the baseline nor join the curves;
            // datas is the inherited list that every draw reads.
            for (NIBPStorageData d : data) {
                if (!d.isZeroData())
                    this.datas.add(d);
            }
            text = DfthMonitorApplication.getStringRes(R.string.bp_tendency_text);
            this.chartView = new ScrollChart(getContext());
            this.bottomView = new ChartBottomView(getContext(), new int[]{R.color.high_color, R.color.low_color, R.color.beat_color, R.color.nibp_standard_line_color},
                    new int[]{R.string.ssy_text_line, R.string.szy_text_line, R.string.beat_text_line, R.string.dabiao_text_line});
            bottomView.setBottomViewChangeListener(this);
            // Chart and legend split the height 10 to 1 by weight, with a zero base height so the
            // weight alone decides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.topMargin = DisplayUtils.dip2px(getContext(), 10);
            params.weight = 10;
            addView(chartView, params);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params1.weight = 1;
            params1.bottomMargin = DisplayUtils.dip2px(getContext(), 10);
            addView(bottomView, params1);
        }

        @Override
        public void needGetMore() {

        }

        @Override
        public void needGetMore(long betweenTime) {

        }

        @Override
        public void updateView(List<NIBPStorageData> datas) {

        }

        @Override
        public void bind(DataCacheInterface.GetMoreListener listener) {

        }

        @Override
        public String getTitleName() {
            return null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        @Override
        public void change(View view) {
            // The legend row's tag carries its index into bottom and its new hidden state; index 3
            // hides the standard lines and their red labels.
            ChartBottomView.ViewHolder holder = (ChartBottomView.ViewHolder) view.getTag();
            bottom[holder.id] = holder.status;
            chartView.invalidate();
        }

        /**
         * Drawing surface: column 0 holds the value labels, columns 1 to 25 each span one hour
         * from the plan start, and rows of 30 units run from 0 at the baseline to 300 at the top
         * margin.
         */
        final class ScrollChart extends View {
            /**
             * 26 columns across the width; the plot uses columns 1 through 25.
             */
            private final int POINT_COUNT = 26;
            /**
             * 11 rows of height; after half a row of margin at top and bottom, 10 rows remain for
             * the 0 to 300 scale.
             */
            private final int Y_COUNT = 11;
            /**
             * Half a row: the top line sits at Y_MARGIN and the zero baseline at everyHeight *
             * Y_COUNT - Y_MARGIN.
             */
            private float Y_MARGIN;
            private float everyWidth;
            private float everyHeight;
            /**
             * X position of the last drag step; each half column moved from it steps the selection
             * once and resets it.
             */
            private float oldX;
            private int currentNumber = 0;
            /**
             * Index of the selected reading in the reversed location arrays, where index 0 is the
             * last element of datas; onDraw clamps it to the readings present.
             */
            private int currentLineNumber = 3;
            private float width;
            private float height;
            private boolean isTouchChart = false;
            private boolean isTouchLine = false;
            /**
             * Index of the pill icon under the finger, or -1; it decides which icon is drawn
             * pressed and which intake the popup lists.
             */
            private int mCurrentPill = -1;
            /**
             * Top-left corners of the pill icons from the last draw, used for hit tests.
             */
            private PointF[] pillLocations;
            /**
             * Screen points of each reading, rebuilt on every draw in reverse list order; a hidden
             * series keeps (0,0) points.
             */
            private PointF[] ssyLocations;
            private PointF[] szyLocations;
            private PointF[] beatLocations;
            /**
             * Number of readings in the last draw, equal to the length of the location arrays.
             */
            private int currentPointCount = 0;
            /**
             * Open medication popup; while it is set, the next press only closes it.
             */
            private PopupWindow mWindow;
            private Paint beatPaint;
            private Paint gridPaint;
            private Paint linePaint;
            private Paint nightPaint;
            private Paint rectPaint;
            private Paint redPaint;
            private Paint scalePaint;
            private Paint ssyPaint;
            private Paint szyPaint;
            private Paint titlePaint;

            public ScrollChart(Context context) {
                super(context);
            }

            /**
             * Runs from the first landscape draw, because width stays 0 until then, so all sizes
             * come from that first layout. For a 1300 by 550 view, a column is 50 px, a row 50 px
             * and Y_MARGIN 25 px.
             */
            private void initalize() {
                height = getHeight();
                width = getWidth();
                everyWidth = width / POINT_COUNT;
                everyHeight = height / Y_COUNT;
                Y_MARGIN = everyHeight * 0.5f;

                gridPaint = new Paint();
                gridPaint.setColor(DfthMonitorApplication.getColorRes(R.color.amb_grid_color));
                gridPaint.setStrokeWidth(1);

                linePaint = new Paint();
                linePaint.setColor(DfthMonitorApplication.getColorRes(R.color.history_selector));
                linePaint.setStrokeWidth(2);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setStrokeJoin(Paint.Join.BEVEL);

                scalePaint = new Paint();
                scalePaint.setColor(Color.BLACK);
                scalePaint.setAntiAlias(true);
                // Must follow the everyWidth computation, since the text is fitted to one column.
                setScaleTextSize();

                ssyPaint = new Paint();
                ssyPaint.setColor(DfthMonitorApplication.getColorRes(R.color.high_color));
                ssyPaint.setAntiAlias(true);
                ssyPaint.setStrokeWidth(2);

                szyPaint = new Paint();
                szyPaint.setColor(DfthMonitorApplication.getColorRes(R.color.low_color));
                szyPaint.setAntiAlias(true);
                szyPaint.setStrokeWidth(2);

                beatPaint = new Paint();
                beatPaint.setColor(DfthMonitorApplication.getColorRes(R.color.beat_color));
                beatPaint.setAntiAlias(true);
                beatPaint.setStrokeWidth(2);

                titlePaint = new Paint();
                titlePaint.setColor(DfthMonitorApplication.getColorRes(R.color.black));
                titlePaint.setAntiAlias(true);
                // Title text is half a column high.
                titlePaint.setTextSize(everyWidth / 2);
                titlePaint.setTextAlign(Paint.Align.LEFT);

                nightPaint = new Paint();
                nightPaint.setColor(DfthMonitorApplication.getColorRes(R.color.amb_night_grid_color));

                rectPaint = new Paint();
                rectPaint.setAntiAlias(true);
                rectPaint.setColor(DfthMonitorApplication.getColorRes(R.color.chart_rect_s_a_s));

                redPaint = new Paint();
                redPaint.setColor(DfthMonitorApplication.getColorRes(R.color.nibp_standard_line_color));
                redPaint.setAntiAlias(true);
                redPaint.setStrokeWidth(2);
                redPaint.setTextSize(20);

                oldX = everyWidth;
            }

            // Shrinks the scale text until a time label fits into one column
            private void setScaleTextSize() {
                // Starts at 20 and drops one size at a time until "00:00" takes at most 90% of a
                // column; with 50 px columns it must measure 45 px or less.
                this.scalePaint.setTextSize(20);
                int offset = 20;
                while (this.scalePaint.measureText("00:00") > 0.9f * everyWidth) {
                    this.scalePaint.setTextSize(--offset);
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // Nothing is drawn while the view is still portrait, before the landscape switch
                // takes effect.
                if (getWidth() > getHeight()) {
                    if (width < 1)
                        initalize();

                    // Layers are painted back to front, so the readings sit on top of the grid and
                    // the night shading.
                    canvas.drawColor(DfthMonitorApplication.getColorRes(R.color.home_view_back));
                    drawNightBack(canvas);
                    drawGrid(canvas, POINT_COUNT - 1);
                    drawScale(canvas);
                    drawPill(canvas);

                    if (currentNumber < 0)
                        currentNumber = 0;
                    int end = datas.size() > (currentNumber + POINT_COUNT) ? (currentNumber + POINT_COUNT) : datas.size();

                    if (currentNumber >= datas.size() - POINT_COUNT) {
                        currentNumber = datas.size() - POINT_COUNT >= 0 ? datas.size() - POINT_COUNT : 0;
                    }
                    List<NIBPStorageData> ds = datas.subList(0, datas.size());
                    // With no readings, the frame keeps only the background, grid, scales and
                    // pills.
                    if (ds.isEmpty())
                        return;
                    // Clamping here keeps the selected index valid after drags past either end, or
                    // when the list is shorter than the default of 3.
                    currentLineNumber = currentLineNumber < 0 ? 0 : (currentLineNumber >= ds.size() ? ds.size() - 1 : currentLineNumber);
                    currentPointCount = ds.size();
                    drawValue(canvas, ds);
                    // The band between systolic and diastolic is filled only while both curves are
                    // shown, because a hidden series leaves (0,0) points.
                    if (!bottom[0] && !bottom[1])
                        drawSAS(canvas);
                }
            }

            // Shades the night hours in half-hour steps, starting at the plan's start time
            private void drawNightBack(Canvas canvas) {
                // Plan start is scaled by 1000 into milliseconds for Calendar.
                long measureTime = plan.getStartTime() * 1000L;

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(measureTime);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // The start is rounded to a half hour: minutes below 28 become 0 and the rest
                // become 30, so 08:27 gives 08:00 and 08:29 gives 08:30.
                int minute = c.get(Calendar.MINUTE) < 28 ? 0 : 30;

                int i = 0;
                int left = -1;

                Rect r = new Rect();
                r.top = (int) (Y_MARGIN + 5);
                r.bottom = (int) (everyHeight * Y_COUNT - Y_MARGIN - 5);
                // Walks 50 half-hour slots (25 hours), merging consecutive night slots (22:00
                // through 06:59) into one rectangle that is drawn when the first day slot is
                // reached; slot i starts at everyWidth + i * everyWidth / 2. Starting at 20:00,
                // night runs from slot 4 to slot 22, so the rectangle spans columns 3 to 12.
                for (; i < 50; ) {
                    hour = hour % 24;
                    if (hour <= 6 || hour >= 22) {
                        if (left == -1) {
                            left = i;
                        }
                    } else {
                        if (left != -1) {
                            r.left = (int) (everyWidth + left * everyWidth / 2);
                            r.right = (int) (everyWidth + i * everyWidth / 2);
                            canvas.drawRect(r, nightPaint);
                            left = -1;
                        }
                    }

                    i++;
                    minute += 30;
                    minute = minute % 60;
                    // The hour advances each time the minutes wrap to 0.
                    if (minute == 0) {
                        hour++;
                    }
                }
                // A night run still open after the last slot is drawn here.
                if (left != -1) {
                    r.left = (int) (everyWidth + left * everyWidth / 2);
                    r.right = (int) (i * everyWidth / 2);
                    canvas.drawRect(r, nightPaint);
                }
            }

            private void drawPill(Canvas canvas) {
                pillLocations = new PointF[pills.size()];
                // Pixels per millisecond, so one column covers one hour.
                float everyTime = everyWidth / (1000 * 3600);
                long startTime = plan.getStartTime() * 1000L;
                for (int i = 0; i < pills.size(); i++) {
                    EatedPill pill = pills.get(i);
                    // Milliseconds elapsed since the plan start; an intake before the start gets a
                    // negative offset and lands left of column 1.
                    long t = pill.getTime() - startTime;
                    canvas.drawLine(everyWidth + t * everyTime, everyHeight + Y_MARGIN + 5,
                            everyWidth + t * everyTime, everyHeight * Y_COUNT - Y_MARGIN, linePaint);
                    // Icons are scaled once to a square of everyWidth / 1.2; later size changes
                    // keep that size.
                    if (bitmap == null) {
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.dose);
                        Bitmap b_p = BitmapFactory.decodeResource(getResources(), R.drawable.dose_p);
                        bitmap = ThumbnailUtils.extractThumbnail(b, (int) (everyWidth / 1.2f), (int) (everyWidth / 1.2f));
                        bitmap_p = ThumbnailUtils.extractThumbnail(b_p, (int) (everyWidth / 1.2f), (int) (everyWidth / 1.2f));
                    }
                    PointF pointF = new PointF();
                    // The icon is centered on the intake line with its bottom edge at the line's
                    // top end; the corner is kept for hit tests in isTouchEvent and for placement
                    // in showPillWindow.
                    pointF.x = t * everyTime + everyWidth - bitmap.getWidth() / 2;
                    pointF.y = everyHeight + Y_MARGIN + 5 - bitmap.getHeight();
                    pillLocations[i] = pointF;
                    if (mCurrentPill == i)
                        canvas.drawBitmap(bitmap_p, t * everyTime + everyWidth - bitmap.getWidth() / 2,
                                everyHeight + Y_MARGIN + 5 - bitmap.getHeight(), null);
                    else
                        canvas.drawBitmap(bitmap, t * everyTime + everyWidth - bitmap.getWidth() / 2,
                                everyHeight + Y_MARGIN + 5 - bitmap.getHeight(), null);
                }
            }

            private void drawGrid(Canvas canvas, int numbers) {
                // Vertical lines at columns 1 to numbers, from the top margin to the baseline.
                for (int i = 1; i <= numbers; i++) {
                    canvas.drawLine(everyWidth * i, Y_MARGIN,
                            everyWidth * i, everyHeight * Y_COUNT - Y_MARGIN, gridPaint);
                }
                int k = 7;
                for (int j = 0; j <= Y_COUNT; j++) {
                    if (j == k && !bottom[3]) {
                        canvas.drawLine(everyWidth, j * everyHeight + Y_MARGIN,
                                everyWidth * numbers, j * everyHeight + Y_MARGIN, redPaint);
                    } else {
                        canvas.drawLine(everyWidth, j * everyHeight + Y_MARGIN,
                                everyWidth * numbers, j * everyHeight + Y_MARGIN, gridPaint);
                    }
                }
                // The second standard line sits 5.3 rows down, which is 4.7 rows above the
                // baseline or about 141 units; drawScale labels it 140.
                if (!bottom[3])
                    canvas.drawLine(everyWidth, everyHeight * 5.3f + Y_MARGIN,
                            everyWidth * numbers, everyHeight * 5.3f + Y_MARGIN, redPaint);
            }

            /**
             * Writes the selected reading's time, systolic, diastolic and heart rate as one line
             * of text in the top margin, starting at column 1.
             */
            private void drawTitleValue(Canvas canvas, NIBPStorageData data) {
                String time = DfthMonitorApplication.getStringRes(R.string.measuretime) + ":";
                String ssy = DfthMonitorApplication.getStringRes(R.string.ssy_text) + ":";
                String szy = DfthMonitorApplication.getStringRes(R.string.szy_text) + ":";
                String beat = DfthMonitorApplication.getStringRes(R.string.beat_text) + ":";
                String text = time + MathUtils.getStrTimeByLong(data.getMeasuretime(), "yyyy-MM-dd HH:mm:ss")
                        + ssy + data.getSsy() + szy + data.getSzy() + beat + data.getBeat();
                canvas.drawText(text, everyWidth, DisplayUtils.getTextHeight(titlePaint, Y_MARGIN), titlePaint);
            }

            /**
             * Fills the three location arrays from the end of datas backwards, so index k holds
             * element size - 1 - k, and then joins the points.
             */
            private void drawValue(Canvas canvas, List<NIBPStorageData> datas) {
                ssyLocations = new PointF[datas.size()];
                szyLocations = new PointF[datas.size()];
                beatLocations = new PointF[datas.size()];

                long startTime = plan.getStartTime() * 1000L;
                for (int i = datas.size() - 1; i >= 0; i--) {
                    NIBPStorageData data = datas.get(i);
                    int ssy = data.getSsy();
                    int szy = data.getSzy();
                    int beat = data.getBeat();
                    ssyLocations[datas.size() - 1 - i] = drawValue(canvas, ssy, data.getMeasureTime() - startTime, TYPE.SSY);
                    szyLocations[datas.size() - 1 - i] = drawValue(canvas, szy, data.getMeasureTime() - startTime, TYPE.SZY);
                    beatLocations[datas.size() - 1 - i] = drawValue(canvas, beat, data.getMeasureTime() - startTime, TYPE.BEAT);
                }

                drawValueLine(canvas, datas);
            }

            /**
             * Returns the point for one value and draws its dot only when the series is visible; a
             * hidden series returns (0,0). Example: systolic 120 measured 2.5 hours after the
             * start lands 4 rows above the baseline, at x = 3.5 columns.
             */
            private PointF drawValue(Canvas canvas, int value, long measureTime, TYPE type) {
                PointF point = new PointF();
                float everyTime = everyWidth / (1000 * 3600);
                switch (type) {
                    case SSY:
                        if (!bottom[0]) {
                            point.y = everyHeight * Y_COUNT - Y_MARGIN - value * everyHeight / 30;
                            point.x = everyWidth + measureTime * everyTime;
                            canvas.drawCircle(point.x, point.y, everyHeight / 7, ssyPaint);
                        }
                        break;
                    case SZY:
                        if (!bottom[1]) {
                            point.y = everyHeight * Y_COUNT - Y_MARGIN - value * everyHeight / 30;
                            point.x = everyWidth + measureTime * everyTime;
                            canvas.drawCircle(point.x, point.y, everyHeight / 7, szyPaint);
                        }
                        break;
                    case BEAT:
                        if (!bottom[2]) {
                            point.y = everyHeight * Y_COUNT - Y_MARGIN - value * everyHeight / 30;
                            point.x = everyWidth + measureTime * everyTime;
                            canvas.drawCircle(point.x, point.y, everyHeight / 7, beatPaint);
                        }
                        break;
                }
                return point;
            }

            private void drawLine(Canvas canvas, int number) {
                Path path = new Path();
                path.moveTo((number + 1) * everyWidth, everyHeight * Y_COUNT - Y_MARGIN);
                path.lineTo((float) ((number + 1) * everyWidth - everyWidth * Math.cos(Math.PI / 3)),
                        (float) (everyHeight * Y_COUNT - Y_MARGIN + Y_MARGIN * Math.sin(Math.PI / 6)));
                path.lineTo((float) ((number + 1) * everyWidth + everyWidth * Math.cos(Math.PI / 3)),
                        (float) (everyHeight * Y_COUNT - Y_MARGIN + Y_MARGIN * Math.sin(Math.PI / 6)));
                path.lineTo((number + 1) * everyWidth, everyHeight * Y_COUNT - Y_MARGIN);
                path.close();
                canvas.drawPath(path, linePaint);
                canvas.drawLine(everyWidth * (number + 1), Y_MARGIN, everyWidth * (number + 1), everyHeight * Y_COUNT - Y_MARGIN, linePaint);
            }

            /**
             * Draws the 0 to 300 labels right-aligned left of column 1, with 90 and an extra 140
             * in red while the standard lines show, then the hour labels under columns 1 to 25.
             */
            private void drawScale(Canvas canvas) {
                scalePaint.setTextAlign(Paint.Align.LEFT);
                int type = 3;
                for (int i = 0; i < Y_COUNT; i++) {
                    String scale = "" + i * 30;

                    if (i == type && !bottom[3]) {
                        // Text is left aligned, so starting at everyWidth minus the text width
                        // plus 5 makes it end 5 px before column 1.
                        int width = ChartView.getTextWidth(redPaint, scale) + 5;
                        canvas.drawText(scale, everyWidth - width,
                                (Y_COUNT - i - 1) * everyHeight + Y_MARGIN + redPaint.getTextSize() / 2, redPaint);
                    } else {
                        int width = ChartView.getTextWidth(scalePaint, scale) + 5;
                        canvas.drawText(scale, everyWidth - width,
                                (Y_COUNT - i - 1) * everyHeight + Y_MARGIN + scalePaint.getTextSize() / 2, scalePaint);
                    }

                }
                if (!bottom[3]) {
                    int width = ChartView.getTextWidth(redPaint, "140") + 5;
                    canvas.drawText("140", everyWidth - width, 5.3f * everyHeight + Y_MARGIN + redPaint.getTextSize() / 2, redPaint);
                }

                long measureTime = plan.getStartTime() * 1000L;

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(measureTime);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                scalePaint.setTextAlign(Paint.Align.CENTER);
                // Minutes round to 0 below 28 and to 30 otherwise, and stay fixed after that. A
                // start at 08:40 labels the columns 08:30, 09:30 and onward, while 08:10 gives 08,
                // 09 and onward.
                for (int i = 1; i < POINT_COUNT; i++) {
                    hour = hour % 24;
                    minute = minute < 28 ? 0 : 30;
                    String text = (hour < 10 ? ("0" + hour) : (hour + "")) + (minute == 30 ? (":" + (minute >= 10 ? minute : ("0" + minute))) : "");
                    canvas.drawText(text, i * everyWidth, DisplayUtils.getTextHeight(scalePaint, 2 * (Y_COUNT * everyHeight - Y_MARGIN / 2)), scalePaint);
                    hour++;
                }
            }

            /**
             * Joins neighbouring points in array order for each visible series, so the lines
             * follow the reversed order set in drawValue.
             */
            private void drawValueLine(Canvas canvas, List<NIBPStorageData> datas) {
                for (int i = 0; i < currentPointCount - 1; i++) {
                    if (!bottom[0]) {
                        canvas.drawLine(ssyLocations[i].x, ssyLocations[i].y, ssyLocations[i + 1].x, ssyLocations[i + 1].y, ssyPaint);
                    }
                    if (!bottom[1]) {
                        canvas.drawLine(szyLocations[i].x, szyLocations[i].y, szyLocations[i + 1].x, szyLocations[i + 1].y, szyPaint);
                    }
                    if (!bottom[2]) {
                        canvas.drawLine(beatLocations[i].x, beatLocations[i].y, beatLocations[i + 1].x, beatLocations[i + 1].y, beatPaint);
                    }
                }
                // The selected reading gets a circle for each visible series and its values in the
                // title; the array index maps back to datas as size - 1 - index.
                if (currentLineNumber <= currentPointCount - 1) {
                    if (!bottom[0]) {
                        canvas.drawCircle(ssyLocations[currentLineNumber].x, ssyLocations[currentLineNumber].y, everyWidth / 7, linePaint);
                    }
                    if (!bottom[1]) {
                        canvas.drawCircle(szyLocations[currentLineNumber].x, szyLocations[currentLineNumber].y, everyWidth / 7, linePaint);
                    }
                    if (!bottom[2]) {
                        canvas.drawCircle(beatLocations[currentLineNumber].x, beatLocations[currentLineNumber].y, everyWidth / 7, linePaint);
                    }
                    drawTitleValue(canvas, datas.get(datas.size() - 1 - currentLineNumber));
                }
            }

            /**
             * Hit-tests a press or release. A touch inside the plot enables dragging the
             * selection, and a touch in the strip below the baseline near column currentLineNumber
             * + 1 turns the highlight red. A pill icon hit selects that pill and clears both drag
             * flags. pillLocations comes from drawPill, so a landscape draw must have run first.
             */
            private void isTouchEvent(MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // Reset first, so a release away from every icon leaves no pill selected.
                mCurrentPill = -1;
                if (x >= everyWidth && x <= width && y >= Y_MARGIN && y <= everyHeight * Y_COUNT - Y_MARGIN) {
                    this.isTouchChart = true;
                }
                if (x >= (currentLineNumber + 1) * everyWidth - (everyWidth * 2 / 3)
                        && x <= (currentLineNumber + 1) * everyWidth + (everyWidth * 2 / 3)
                        && y >= everyHeight * Y_COUNT - Y_MARGIN && y <= everyHeight * Y_COUNT) {
                    linePaint.setColor(Color.RED);
                    isTouchLine = true;
                    invalidate();
                }
                for (int i = 0; i < pillLocations.length; i++) {
                    PointF pointF = pillLocations[i];
                    if (x >= pointF.x && x <= pointF.x + bitmap.getWidth()) {
                        if (y >= pointF.y && y <= pointF.y + bitmap.getHeight()) {
                            mCurrentPill = i;
                            isTouchLine = false;
                            isTouchChart = false;
                            break;
                        }
                    }
                }
            }

            // Fills the area between the systolic and diastolic curves
            private void drawSAS(Canvas canvas) {
                Path path = new Path();
                // The outline runs along the systolic points from the last index to the first,
                // then along the diastolic points from first to last, and closes back at the
                // start, so the filled polygon lies between the two curves; onDraw only calls this
                // with at least one reading.
                path.moveTo(ssyLocations[ssyLocations.length - 1].x, ssyLocations[ssyLocations.length - 1].y);
                for (int i = ssyLocations.length - 1; i >= 0; i--) {
                    path.lineTo(ssyLocations[i].x, ssyLocations[i].y);
                }
                for (int i = 0; i < szyLocations.length; i++) {
                    path.lineTo(szyLocations[i].x, szyLocations[i].y);
                }
                path.lineTo(ssyLocations[ssyLocations.length - 1].x, ssyLocations[ssyLocations.length - 1].y);
                path.close();
                canvas.drawPath(path, rectPaint);
            }

            /**
             * Opens a popup beside the selected pill icon listing each medication with its dose;
             * doses is read at the same index, so it must hold at least as many entries as the
             * medication list.
             */
            private void showPillWindow() {
                if (mCurrentPill != -1) {
                    int[] locations = new int[2];
                    getLocationOnScreen(locations);
                    // Anchor is the icon's right edge and vertical middle in view coordinates;
                    // only y is shifted by the view's position on screen.
                    int x = (int) (pillLocations[mCurrentPill].x + bitmap.getWidth());
                    int y = (int) (pillLocations[mCurrentPill].y + bitmap.getHeight() / 2f);
                    LinearLayout layout = new LinearLayout(getContext());
                    mWindow = new PopupWindow(layout);
                    mWindow.setTouchable(false);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    int padding = DisplayUtils.dip2px(getContext(), 5);
                    float is = 0;
                    float lineHeight = 0;
                    List<BaseMedicine> medicines = pills.get(mCurrentPill).getMedicationList();
                    List<String> doses = pills.get(mCurrentPill).getDoses();
                    for (int i = 0; i < medicines.size(); i++) {
                        TextView textView = new TextView(getContext());
                        textView.setTextSize(15);
                        textView.setSingleLine();
                        textView.setGravity(Gravity.CENTER);
                        String text = DfthMonitorApplication.getStringRes(R.string.s_medication_details,
                                medicines.get(i).getMedicationNameAliase(),
                                doses.get(i));
                        textView.setText(text);
                        layout.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The widest line sets the popup width.
                        float io = textView.getPaint().measureText(textView.getText().toString());
                        if (io > is)
                            is = io;

                        lineHeight = textView.getLineHeight();
                    }
                    mWindow.setWidth((int) (padding * 4 + is));
                    mWindow.setHeight((int) (lineHeight * 1.5f * medicines.size() + padding * 2));
                    mWindow.setOutsideTouchable(true);
                    mWindow.setFocusable(true);
                    layout.setGravity(Gravity.CENTER);
                    // When the popup would not fit between the anchor and the view's right edge,
                    // it opens to the left, ending at the icon's left edge, with the other
                    // background.
                    if (mWindow.getWidth() >= getWidth() - x) {
                        mWindow.showAtLocation(this, Gravity.START | Gravity.TOP, x - mWindow.getWidth() - bitmap.getWidth(), locations[1] + y);
                        layout.setBackgroundResource(R.drawable.repones_me_p);
                    } else {
                        layout.setBackgroundResource(R.drawable.repones_other_p);
                        mWindow.showAtLocation(this, Gravity.START | Gravity.TOP, x, locations[1] + y);
                    }
                }
            }


            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // A press while the popup is open only closes it, and returning false gives up the
                // rest of that gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mWindow != null) {
                        mWindow.dismiss();
                        mWindow = null;
                        mCurrentPill = -1;
                        invalidate();
                        return false;
                    }
                    isTouchEvent(event);
                    // Drag steps are measured from the press position.
                    oldX = event.getX();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    if (isTouchChart) {
                        // Each half column of horizontal travel moves the selection one index and
                        // restarts the measurement, at most one step per move event; onDraw clamps
                        // the index. With 50 px columns, a 60 px move to the right advances it
                        // once.
                        if (x - oldX >= everyWidth / 2) {
                            currentLineNumber++;
                            oldX = x;
                            invalidate();
                        }
                        if (x - oldX <= -everyWidth / 2) {
                            currentLineNumber--;
                            oldX = x;
                            invalidate();
                        }
                    }
                }
                // A pill chosen on press is tested again at the release point, so the popup opens
                // only if the finger lifts over an icon, which may be a different one.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mCurrentPill != -1)
                        isTouchEvent(event);
                    if (mCurrentPill != -1)
                        showPillWindow();
                    // Every release ends the drag, clears the line touch and restores the
                    // highlight color that a line touch turned red.
                    this.isTouchChart = false;
                    isTouchLine = false;
                    linePaint.setColor(DfthMonitorApplication.getColorRes(R.color.history_selector));
                    invalidate();
                }
                return true;
            }
        }
    }
}
