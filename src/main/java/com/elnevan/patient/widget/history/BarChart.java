/*
 * Shows a histogram of stored readings. Each record's ssy, szy and beat values are counted into
 * ten buckets, and each of the three values gets its own grid of bars, stacked in one view above a
 * color legend. The counts and each grid's scale are worked out once, when the inner BarView is
 * built from the list passed to the constructor. Sizes are taken from the view on its first draw.
 * Each draw paints the three grids first and then the bars over them, with every bar labelled with
 * its count.
 */
package com.elnevan.patient.widget.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.storage.NIBPStorageData;

import java.util.List;

public class BarChart extends ChartView {
    private List<NIBPStorageData> datas;

    public BarChart(Context context,
                    List<NIBPStorageData> data) {
        super(context, data);
        // Must be set before BarView is built below, because BarView's constructor reads this
        // field to count the buckets.
        datas = data;
        text = DfthMonitorApplication.getStringRes(R.string.bp_bar_text);
        chartView = new BarView(getContext());
        // Each legend color is paired with the label at the same index, in the same order as the
        // three bar paints in BarView.
        bottomView = new ChartBottomView(getContext(),
                new int[]{R.color.high_color, R.color.low_color, R.color.beat_color},
                new int[]{R.string.ssy_text_line, R.string.szy_text_line, R.string.beat_text_line});
        // With height 0, the weights 10 and 1 split the height left after the two 10 dp margins:
        // the chart gets ten parts and the legend one, so 1100 px becomes 1000 and 100.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                0);
        params1.weight = 10;
        params1.topMargin = DisplayUtils.dip2px(getContext(), 10);
        addView(chartView, params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                0);
        params2.weight = 1;
        params2.bottomMargin = DisplayUtils.dip2px(getContext(), 10);
        addView(bottomView, params2);
    }

    @Override
    public void needGetMore() {

    }

    @Override
    public void needGetMore(long lastTime) {

    }

    @Override
    public void updateView(List<NIBPStorageData> data) {

    }

    @Override
    public void bind(DataCacheInterface.GetMoreListener historyStorage) {

    }

    @Override
    public String getTitleName() {
        return text;
    }


    /**
     * Counts are fixed when the view is built, sizes are read on the first draw, and each draw
     * paints three stacked grids followed by their bars.
     */
    final class BarView extends View {
        /**
         * Number of buckets and of columns per grid; the count arrays, the loops and the label
         * rules all depend on it being 10.
         */
        private static final int X_TYPE_SIZE = 10;
        /**
         * The view's width and height are each divided into 60 units, and all positions are
         * measured in these units.
         */
        private static final int TOTAL_COUNT = 60;
        private float width;
        private float height;
        private float everyWidth;
        private float everyHeight;
        private float everyGridWidth;
        private float everyGridHeight;
        /**
         * Left edge of every grid, 7 width units in, leaving room for the row labels.
         */
        private float xProxy;
        private Paint beatPaint;
        private Paint siPaint;
        private Paint deaPaint;
        private Paint paint;

        /**
         * Per-bucket counts for the ssy, szy and beat values; index i is drawn as column i of its
         * grid.
         */
        private int[] ssycont = new int[X_TYPE_SIZE];
        private int[] szycont = new int[X_TYPE_SIZE];
        private int[] beatcont = new int[X_TYPE_SIZE];

        public BarView(Context context) {
            super(context);
            statisticsData();
        }

        /**
         * Reads the laid-out size, so it can only give useful values after layout; a 600 by 600 px
         * view gives 10 px units and an xProxy of 70.
         */
        private void initalize() {
            width = getWidth();
            height = getHeight();
            everyWidth = width / TOTAL_COUNT;
            everyHeight = height / TOTAL_COUNT;

            xProxy = everyWidth * 7;
            paint = new Paint();
            paint.setAntiAlias(true);
            siPaint = new Paint();
            // The bar paints use the same colors as the legend entries, in the same order.
            siPaint.setColor(DfthMonitorApplication.getColorRes(R.color.high_color));
            siPaint.setAntiAlias(true);
            siPaint.setStrokeWidth(2);
            deaPaint = new Paint();
            deaPaint.setColor(DfthMonitorApplication.getColorRes(R.color.low_color));
            deaPaint.setAntiAlias(true);
            deaPaint.setStrokeWidth(2);
            beatPaint = new Paint();
            beatPaint.setColor(DfthMonitorApplication.getColorRes(R.color.beat_color));
            beatPaint.setAntiAlias(true);
            beatPaint.setStrokeWidth(2);
        }

        /**
         * How many readings one grid row stands for in each grid; statisticsData overwrites them,
         * except when the list is null, where they stay at 6.
         */
        private int beatFactor = 6;
        private int ssyFactor = 6;
        private int szyFactor = 6;

        @Override
        protected void onDraw(Canvas canvas) {
            // width stays 0 until initalize runs, so the sizes are read only on the first draw;
            // later size changes are not picked up.
            if (width < 1) {
                initalize();
            }
            // The grid comes first so the bars are painted over its lines.
            drawGrid(canvas);
            drawValue(canvas);
            super.onDraw(canvas);
        }

        /**
         * Draws three identical grids of 10 columns by 8 rows, stacked top to bottom for the ssy,
         * szy and beat counts, with value labels under the column lines and count labels beside
         * every second row line.
         */
        private void drawGrid(Canvas canvas) {
            int hightpix = DfthMonitorApplication.getHeight().heightPixels;
            String unit = DfthMonitorApplication.getDefaultUnit();
            // A row is 1.66 or 1.69 height units tall; at 1.69, the 4 unit top gap, three 8 row
            // grids and two 2.5 row gaps use about 53 of the 60 units, which leaves the rest for
            // the bottom labels.
            if (hightpix < 500) {
                everyGridHeight = 1.66f * everyHeight;
            } else {
                everyGridHeight = 1.69f * everyHeight;
            }
            everyGridWidth = 5 * everyWidth;

            paint.setTextSize(getContext().getResources().getDimension(
                    R.dimen.histroy_grid_scale_size));
            paint.setColor(getContext().getResources().getColor(R.color.grid_line_color));
            int startX = (int) xProxy;
            // For a 600 px tall view on a screen at least 500 px tall, a height unit is 10 px and
            // a row is 16.9 px, so this grid spans y 40 to 175.
            int startY = (int) (4 * everyHeight);
            int endY = (int) (startY + 8 * everyGridHeight);
            int x = startX;
            int y = endY;
            // For a 600 px wide view, columns are 50 px wide and the grid spans x 70 to 570.
            int maxX = (int) (x + X_TYPE_SIZE * everyGridWidth);
            // Eleven passes: each one draws a column line, and the first nine also draw the row
            // lines from the bottom up, which gives 8 rows.
            for (int i = 0; i < X_TYPE_SIZE + 1; i++) {
                paint.setColor(getContext().getResources().getColor(R.color.grid_line_color));
                // Column lines reach a third of a height unit above the top row line.
                canvas.drawLine(x, endY, x, startY - everyHeight / 3f, paint);
                paint.setColor(getContext().getResources().getColor(R.color.gray_black));
                // Interior lines i = 1 to 9 carry the lower bound of the bucket to their right, (i
                // - 1) * 20 + 60, so from 60 up to 220, matching statisticsData, passed through
                // getDefaultUnitValue.
                if (i != 0 && i != X_TYPE_SIZE) {
                    String valuetext = "" + DfthMonitorApplication.getDefaultUnitValue((i - 1) * 20 + 60);
                    int textWidth = ChartView.getTextWidth(paint, valuetext);
                    int texthight = (int) paint.getTextSize();
                    canvas.drawText(valuetext, x - textWidth / 2,
                            endY + texthight, paint);
                }
                // The last line carries the unit name instead, drawn 2 px smaller; the size is
                // then restored so the next labels keep the normal size.
                if (i == X_TYPE_SIZE) {
                    paint.setTextSize(paint.getTextSize() - 2);
                    int textWidth = ChartView.getTextWidth(paint, unit);
                    int texthight = (int) paint.getTextSize();
                    canvas.drawText(unit, x - textWidth / 2,
                            endY + texthight * 1, paint);
                    paint.setTextSize(getContext().getResources().getDimension(
                            R.dimen.histroy_grid_scale_size));
                }
                if (i < 9) {
                    paint.setColor(getContext().getResources().getColor(R.color.grid_line_color));
                    canvas.drawLine(xProxy, y, maxX, y, paint);
                    paint.setColor(getContext().getResources().getColor(R.color.gray_black));
                    // Row lines i = 0, 2, 4, 6 and 8 are labelled with the count they stand for,
                    // factor * i; with a factor of 3 these are 0, 6, 12, 18 and 24.
                    if (i % 2 == 0) {
                        int textWidth = ChartView.getTextWidth(paint, String.valueOf(i * 6));
                        int texthight = (int) paint.getTextSize();
                        canvas.drawText(String.valueOf(ssyFactor * i), xProxy - textWidth - texthight / 2,
                                y + texthight / 2, paint);
                    }
                }
                // Move to the next column boundary to the right and the next row line up.
                x += everyGridWidth;
                y -= everyGridHeight;
            }
            // The next grid starts 2.5 rows below the previous bottom line, and that gap holds the
            // column labels drawn just under it.
            startY = (int) (endY + everyGridHeight + 1.5f * everyGridHeight);
            endY = (int) (startY + 8 * everyGridHeight);
            y = endY;
            x = startX;
            for (int i = 0; i < X_TYPE_SIZE + 1; i++) {
                paint.setColor(getContext().getResources().getColor(R.color.grid_line_color));
                canvas.drawLine(x, endY, x, startY - everyHeight / 3f, paint);
                paint.setColor(getContext().getResources().getColor(R.color.gray_black));
                if (i != 0 && i != X_TYPE_SIZE) {
                    String valuetext = "" + DfthMonitorApplication.getDefaultUnitValue((i - 1) * 20 + 60);
                    int textWidth = ChartView.getTextWidth(paint, valuetext);
                    int texthight = (int) paint.getTextSize();
                    canvas.drawText(valuetext, x - textWidth / 2,
                            endY + texthight, paint);
                }
                if (i == X_TYPE_SIZE) {
                    paint.setTextSize(paint.getTextSize() - 2);
                    int textWidth = ChartView.getTextWidth(paint, unit);
                    int texthight = (int) paint.getTextSize();
                    canvas.drawText(unit, x - textWidth / 2,
                            endY + texthight * 1, paint);
                    paint.setTextSize(getContext().getResources().getDimension(
                            R.dimen.histroy_grid_scale_size));
                }
                if (i < 9) {
                    paint.setColor(getContext().getResources().getColor(R.color.grid_line_color));
                    canvas.drawLine(xProxy, y, maxX, y, paint);
                    paint.setColor(getContext().getResources().getColor(R.color.gray_black));
                    if (i % 2 == 0) {
                        int textWidth = ChartView.getTextWidth(paint, String.valueOf(i * 6));
                        int texthight = (int) paint.getTextSize();
                        canvas.drawText(String.valueOf(szyFactor * i), xProxy - textWidth - texthight / 2,
                                y + texthight / 2, paint);
                    }
                }
                x += everyGridWidth;
                y -= everyGridHeight;
            }
            startY = (int) (endY + everyGridHeight + 1.5f * everyGridHeight);
            endY = (int) (startY + 8 * everyGridHeight);
            y = endY;
            x = startX;
            // The beat grid labels its buckets with the raw bounds and the literal unit bpm
            // instead of using the default unit helpers.
            for (int i = 0; i < X_TYPE_SIZE + 1; i++) {
                paint.setColor(getContext().getResources().getColor(R.color.grid_line_color));
                canvas.drawLine(x, endY, x, startY - everyHeight / 3f, paint);
                paint.setColor(getContext().getResources().getColor(R.color.gray_black));
                if (i != 0 && i != X_TYPE_SIZE) {
                    int textWidth = ChartView.getTextWidth(paint, String.valueOf((i - 1) * 20 + 60));
                    int texthight = (int) paint.getTextSize();
                    canvas.drawText(String.valueOf((i - 1) * 20 + 60), x - textWidth / 2,
                            endY + texthight, paint);
                }
                if (i == X_TYPE_SIZE) {
                    paint.setTextSize(paint.getTextSize() - 2);
                    int textWidth = ChartView.getTextWidth(paint, "bpm");
                    int texthight = (int) paint.getTextSize();
                    canvas.drawText("bpm", x - textWidth / 2,
                            endY + texthight * 1, paint);
                    paint.setTextSize(getContext().getResources().getDimension(
                            R.dimen.histroy_grid_scale_size));
                }
                if (i < 9) {
                    paint.setColor(getContext().getResources().getColor(R.color.grid_line_color));
                    canvas.drawLine(xProxy, y, maxX, y, paint);
                    paint.setColor(getContext().getResources().getColor(R.color.gray_black));
                    if (i % 2 == 0) {
                        int textWidth = ChartView.getTextWidth(paint, String.valueOf(i * 6));
                        int texthight = (int) paint.getTextSize();
                        canvas.drawText(String.valueOf(beatFactor * i), xProxy - textWidth - texthight / 2,
                                y + texthight / 2, paint);
                    }
                }
                x += everyGridWidth;
                y -= everyGridHeight;
            }

        }

        /**
         * Repeats drawGrid's geometry so that each bar sits in its grid column and rests on that
         * grid's bottom line.
         */
        private void drawValue(Canvas canvas) {
            int hightpix = DfthMonitorApplication.getHeight().heightPixels;
            if (hightpix < 500) {
                everyGridHeight = 1.66f * everyHeight;
            } else {
                everyGridHeight = 1.69f * everyHeight;
            }
            everyGridWidth = 5 * everyWidth;

            int startY = (int) (4 * everyHeight);
            int endY = (int) (startY + 8 * everyGridHeight);
            int y = endY;
            for (int i = 0; i < ssycont.length; i++) {
                if (ssycont[i] > 0) {
                    Rect rect = new Rect();
                    // A bar fills 85% of its column, starting 10% in; for column 2 with 50 px
                    // columns it spans x 175 to 217.
                    rect.left = (int) (xProxy + i * everyGridWidth + 0.1 * everyGridWidth);
                    rect.right = (int) (rect.left + everyGridWidth * 0.85f);
                    // The height is the count divided by the factor, in rows: 20 readings with
                    // factor 3 rise 6.67 rows, about 113 px at 16.9 px per row.
                    rect.top = (int) (y - ssycont[i] * (everyGridHeight / ssyFactor));
                    rect.bottom = y;
                    drawBar(rect, siPaint, canvas, ssycont[i]);
                }
            }
            // The same 2.5 row gap as in drawGrid, measured from the previous grid's bottom line.
            startY = (int) (y + everyGridHeight + 1.5f * everyGridHeight);
            endY = (int) (startY + 8 * everyGridHeight);
            y = endY;

            for (int i = 0; i < szycont.length; i++) {
                if (szycont[i] > 0) {
                    Rect rect = new Rect();
                    rect.left = (int) (xProxy + i * everyGridWidth + 0.1 * everyGridWidth);
                    rect.right = (int) (rect.left + everyGridWidth * 0.85f);
                    rect.top = (int) (y - szycont[i] * (everyGridHeight / szyFactor));
                    rect.bottom = y;
                    drawBar(rect, deaPaint, canvas, szycont[i]);
                }
            }
            startY = (int) (y + everyGridHeight + 1.5f * everyGridHeight);
            endY = (int) (startY + 8 * everyGridHeight);
            y = endY;

            for (int i = 0; i < beatcont.length; i++) {
                if (beatcont[i] > 0) {
                    Rect rect = new Rect();
                    rect.left = (int) (xProxy + i * everyGridWidth + 0.1 * everyGridWidth);
                    rect.right = (int) (rect.left + everyGridWidth * 0.85f);
                    rect.top = (int) (y - beatcont[i] * (everyGridHeight / beatFactor));
                    rect.bottom = y;
                    drawBar(rect, beatPaint, canvas, beatcont[i]);
                }
            }

        }

        /**
         * Fills the three count arrays from datas and sets each grid's factor; it is called once,
         * from the constructor.
         */
        private void statisticsData() {
            for (int i = 0; i < X_TYPE_SIZE; i++) {
                ssycont[i] = 0;
                szycont[i] = 0;
                beatcont[i] = 0;
            }
            // A null list returns before the factors are set, so they keep their initial 6; an
            // empty list reaches the factor step and gets a factor of 1.
            if (datas == null) {
                return;
            }
            // bucket 0 holds values below 60, buckets 1-8 span 20 each, bucket 9 holds 220 and above; zero is skipped
            for (NIBPStorageData data : datas) {
                int ssy = data.getSsy();
                int szy = data.getSzy();
                int beat = data.getBeat();
                // For example ssy 135 lands in bucket 4, which covers 120 to 139; a negative value
                // passes every range and the zero test, so it is counted in bucket 9.
                if (ssy > 0 && ssy < 60) {
                    ssycont[0]++;
                } else if (ssy >= 60 && ssy < 80) {
                    ssycont[1]++;
                } else if (ssy >= 80 && ssy < 100) {
                    ssycont[2]++;
                } else if (ssy >= 100 && ssy < 120) {
                    ssycont[3]++;
                } else if (ssy >= 120 && ssy < 140) {
                    ssycont[4]++;
                } else if (ssy >= 140 && ssy < 160) {
                    ssycont[5]++;
                } else if (ssy >= 160 && ssy < 180) {
                    ssycont[6]++;
                } else if (ssy >= 180 && ssy < 200) {
                    ssycont[7]++;
                } else if (ssy >= 200 && ssy < 220) {
                    ssycont[8]++;
                } else if (ssy == 0) {
                } else {
                    ssycont[9]++;
                }
                if (szy > 0 && szy < 60) {
                    szycont[0]++;
                } else if (szy >= 60 && szy < 80) {
                    szycont[1]++;
                } else if (szy >= 80 && szy < 100) {
                    szycont[2]++;
                } else if (szy >= 100 && szy < 120) {
                    szycont[3]++;
                } else if (szy >= 120 && szy < 140) {
                    szycont[4]++;
                } else if (szy >= 140 && szy < 160) {
                    szycont[5]++;
                } else if (szy >= 160 && szy < 180) {
                    szycont[6]++;
                } else if (szy >= 180 && szy < 200) {
                    szycont[7]++;
                } else if (szy >= 200 && szy < 220) {
                    szycont[8]++;
                } else if (szy == 0) {
                } else {
                    szycont[9]++;
                }
                if (beat > 0 && beat < 60) {
                    beatcont[0]++;
                } else if (beat >= 60 && beat < 80) {
                    beatcont[1]++;
                } else if (beat >= 80 && beat < 100) {
                    beatcont[2]++;
                } else if (beat >= 100 && beat < 120) {
                    beatcont[3]++;
                } else if (beat >= 120 && beat < 140) {
                    beatcont[4]++;
                } else if (beat >= 140 && beat < 160) {
                    beatcont[5]++;
                } else if (beat >= 160 && beat < 180) {
                    beatcont[6]++;
                } else if (beat >= 180 && beat < 200) {
                    beatcont[7]++;
                } else if (beat >= 200 && beat < 220) {
                    beatcont[8]++;
                } else if (beat == 0) {
                } else {
                    beatcont[9]++;
                }
            }
            // counts per grid row, so the tallest bar fits in 8 rows
            int max = ssycont[0];
            for (int i = 0; i < ssycont.length; i++) {
                if (ssycont[i] > max) {
                    max = ssycont[i];
                }
            }
            // Examples: a largest count of 7 gives factor 1 and 7 rows, 8 gives factor 2 and 4
            // rows, and 20 gives factor 3 and 6.67 rows.
            if (max < 8) {
                ssyFactor = 1;
            } else {
                ssyFactor = max / 8 + 1;
            }

            max = szycont[0];
            for (int i = 0; i < szycont.length; i++) {
                if (szycont[i] > max) {
                    max = szycont[i];
                }
            }
            if (max < 8) {
                szyFactor = 1;
            } else {
                szyFactor = max / 8 + 1;
            }

            max = beatcont[0];
            for (int i = 0; i < beatcont.length; i++) {
                if (beatcont[i] > max) {
                    max = beatcont[i];
                }
            }
            if (max < 8) {
                beatFactor = 1;
            } else {
                beatFactor = max / 8 + 1;
            }
        }

        /**
         * Fills the bar, then centres its count above it, a fifth of the text size over the top;
         * the paint's text size and color are swapped and then restored because the same paint
         * draws the next bar.
         */
        public void drawBar(Rect rect, Paint paint, Canvas canvas, int result) {
            canvas.drawRect(rect, paint);
            float textsize = paint.getTextSize();
            int color = paint.getColor();
            paint.setTextSize(getResources().getDimension(R.dimen.barchart_value_text));
            paint.setColor(DfthMonitorApplication.getColorRes(R.color.gray_black));
            int textWidth = ChartView.getTextWidth(paint, "" + result);
            canvas.drawText("" + result, rect.left + rect.width() / 2 - textWidth / 2, rect.top - paint.getTextSize() / 5f, paint);
            paint.setTextSize(textsize);
            paint.setColor(color);
        }

    }
}
