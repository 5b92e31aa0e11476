/*
 * Shows a grid of round, selectable labels and tracks which are picked in a boolean array that
 * runs parallel to the label list. setCurrentContent turns a code string into comma-separated
 * names through UserUtils, marks each label whose text matches one of them, then adds one
 * InnerView per label. Clicking a cell flips its highlight and writes the new state into the same
 * array slot, which getContents hands back. The array is created in setCurrentContent, so that
 * call must come before getContents or any click.
 */
package com.elnevan.patient.widget.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.UserUtils;
import com.elnevan.patient.widget.BaseContainer;

/**
 * 用来选择疾病，显示在疾病圈中的gridView
 *
 */
public class UserGridView extends BaseContainer {
    public static final int DISEASE_TYPE = 1;
    public static final int HIBIT_TYPE = 2;
    protected boolean contentRes[];
    private String[] contentResourcesArray;

    public UserGridView(Context context) {
        super(context);
        contentResourcesArray = DfthMonitorApplication.getStringArrayRes(
                R.array.disease_name);
    }

    public UserGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentResourcesArray = DfthMonitorApplication.getStringArrayRes(
                R.array.disease_name);
    }

    /**
     * Returns the live array, so later clicks change what an earlier caller already holds.
     */
    public boolean[] getContents() {
        return contentRes;
    }

    public void setCurrentContent(String diseasesICD, int arrayRes) {
        String[] strings = DfthMonitorApplication.getStringArrayRes(arrayRes);
        // This overload always looks the names up as diseases.
        setCurrentContent(diseasesICD, strings, DISEASE_TYPE);
    }

    /**
     * Any type other than DISEASE_TYPE, not only HIBIT_TYPE, uses getNameByHibitICD.
     */
    public void setCurrentContent(String diseasesICD, String[] strings, int type) {
        contentResourcesArray = strings;
        contentRes = new boolean[contentResourcesArray.length];
        String diseaseName;
        if (type == DISEASE_TYPE) {
            diseaseName = UserUtils.getNameByICD(diseasesICD);
        } else {
            diseaseName = UserUtils.getNameByHibitICD(diseasesICD);
        }
        String[] diseaseNames = diseaseName.split(",");

        for (int i = 0; i < diseaseNames.length; i++) {
            for (int i1 = 0; i1 < contentResourcesArray.length; i1++) {
                String strRes = contentResourcesArray[i1];
                // Labels may hold line breaks for display, so those are stripped before comparing;
                // a name equal to several labels marks each of them.
                if (diseaseNames[i].equals(strRes.replaceAll("\n", ""))) {
                    contentRes[i1] = true;
                }
            }
        }
        layout();
    }

    private void layout() {
        // Rows hold three cells. A count divisible by three and above 3 gives count / 3 rows (9
        // gives 3); counts 3 and 0 get one extra row (3 gives 2, 0 gives 1); other counts round up
        // (7 gives 3).
        int row;
        int col;
        if (contentRes.length % 3 == 0) {
            if (contentRes.length / 3 > 1) {
                row = contentRes.length / 3;
            } else {
                row = contentRes.length / 3 + 1;
            }
        } else {
            row = contentRes.length / 3 + 1;
        }
        // A single row is only as wide as its cell count (2 labels give 2 columns); otherwise the
        // grid is three wide.
        if (row == 1) {
            col = contentRes.length % 3;
        } else {
            col = 3;
        }
        this.setLayoutGrid(row, col, 0, 0);
        for (int i = 0; i < contentRes.length; i++) {
            String strRes = contentResourcesArray[i];
            int position = i;
            InnerView iv = new InnerView(getContext(), strRes, position, contentRes[i]);
            // Cell i is added with row index i / 3 and column index i % 3, so 7 labels fill two
            // rows and the first cell of a third.
            this.addView(iv, i / 3, i % 3, new int[]{1});
            iv.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        if (v instanceof InnerView) {
            InnerView InnerView = (InnerView) v;
            int postion = InnerView.getPosition();
            InnerView.setHlighted(!InnerView.isHlighted());
            contentRes[postion] = InnerView.isHlighted();
        }
    }

    private final class InnerView extends View {
        private Paint p = new Paint();
        private String content;
        private int position;
        private boolean isPressed = false;

        private final int[] COLORS = { DfthMonitorApplication.getColorRes(R.color.hibit_red),
                DfthMonitorApplication.getColorRes(R.color.hibit_blue),
                DfthMonitorApplication.getColorRes(R.color.hibit_green)};

        private int currentColor;


        public InnerView(Context context, String strRes, int position, boolean pressed) {
            super(context);
            this.content = strRes;
            this.position = position;
            // Colour follows position: 0 to 3 use the first colour, 4 and 8 onward the second, and
            // 5 to 7 the third.
            if (position >= 0 && position <= 3) {
                currentColor = COLORS[0];
            } else if (position == 4 || position >= 8) {
                currentColor = COLORS[1];
            } else {
                currentColor = COLORS[2];
            }
            setHlighted(pressed);
            UserGridView.this.setOrientation(VERTICAL);
        }

        public void setHlighted(boolean pressed) {
            isPressed = pressed;
            postInvalidate();
        }

        private boolean isHlighted() {
            return isPressed;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A selected cell is a filled circle with white text; an unselected one is a 5-pixel
            // ring with black text. The circle is centred, with a radius of one third of the
            // width.
            p.setStyle(isPressed ? Paint.Style.FILL : Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setStrokeWidth(5);
            p.setColor(currentColor);
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 3, p);
            p.setColor(isPressed ? Color.WHITE : Color.BLACK);
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(1);
            p.setTextSize(DisplayUtils.sp2px(getContext(), 15));
            p.setTextAlign(Paint.Align.CENTER);
            int width = getWidth() / 2;
            // Labels of six or more characters are split after the second character, the two parts
            // drawn one text size above and below the baseline; a seven-character label becomes 2
            // and 5 characters.
            if (content.length() < 6) {
                canvas.drawText(content, width, getTextHeight(), p);

            } else {
                canvas.drawText(content.substring(0, 2), width, getTextHeight() - p.getTextSize(), p);
                canvas.drawText(content.substring(2), width, getTextHeight() + p.getTextSize(), p);
            }

        }

        public float getTextHeight() {
            // The metrics come from a fresh Paint at its default size, not the 15sp paint used in
            // onDraw, and setting its size to its own size changes nothing. The result is the
            // baseline that centres that text box vertically: height, minus the margin above it,
            // minus the descent.
            Paint pPaint = new Paint();
            pPaint.setTextSize(pPaint.getTextSize());
            Paint.FontMetrics fm = pPaint.getFontMetrics();
            return getHeight() - (getHeight() - fm.bottom + fm.top) / 2 - fm.bottom;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

}
