/*
 * Builds a grid of equal-sized text cells from the union attributes: mCol rows (default 1), each a
 * horizontal layout of mNumber cells (default 3), all weighted to share the space evenly. Cells
 * are kept in row-major order in mViews, which setContent fills by index and whose ids encode row
 * and column. dispatchDraw paints divider lines over the children, and setOnUnionViewListener
 * routes every cell click through onClick to a single listener together with the cell id.
 */
package com.elrinex.tkecg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联合显示数据，可以设置要显示多少个，还有显示格式
 */
public class UnionView extends LinearLayout implements View.OnClickListener {

    /**
     * All cells in row-major order; index r * mNumber + c holds the cell at row r, column c.
     */
    private List<TextView> mViews = new ArrayList<TextView>();

    private Paint mLinePaint;
    private int mNumber;
    private int mCol;
    private OnUnionViewListener mOnUnionViewListener;

    public UnionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint = new Paint();
        setOrientation(LinearLayout.VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.union);
        // Indices 0 and 1 are positions within the union styleable array; mNumber is the number of
        // cells per row and mCol the number of rows.
        mNumber = a.getInteger(0, 3);
        mCol = a.getInteger(1, 1);
        for (int j = 0; j < mCol; j++) {
            LinearLayout l = new LinearLayout(context);
            l.setOrientation(HORIZONTAL);
            for (int i = 0; i < mNumber; i++) {
                TextView v = createTextView();
                // The id is row * 10 + column, so row 1, column 2 gets 12; ids stay distinct only
                // while each row has at most ten cells.
                v.setId(j * 10 + i);
                // Zero width with weight 1 splits the row evenly among its cells; the row params
                // below do the same vertically.
                LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                params.weight = 1;
                l.addView(v, params);
                mViews.add(v);
            }
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            rowParams.weight = 1;
            addView(l, rowParams);
        }
        a.recycle();
        mLinePaint.setColor(DfthMonitorApplication.getColorRes(R.color.main_line_color));
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setAntiAlias(true);
    }

    private TextView createTextView() {
        TextView v = new TextView(getContext());
        v.setBackgroundColor(DfthMonitorApplication.getColorRes(R.color.white));
        v.setTextSize(15);
        v.setTextColor(DfthMonitorApplication.getColorRes(R.color.user_self_item_my_item));
        v.setGravity(Gravity.CENTER);
        return v;
    }

    /**
     * Both arrays are read at every cell index, so each needs at least mNumber * mCol entries;
     * cell i shows name[i] above content[i].
     */
    public void setContent(String[] name, String[] content) {
        for (int i = 0; i < mViews.size(); i++) {
            TextView v = mViews.get(i);
            v.setText(name[i] + "\n" + content[i]);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn after the children so that they appear over the cells' white
        // backgrounds.
        super.dispatchDraw(canvas);
        for (int j = 0; j < mCol; j++) {
            for (int i = 0; i < mNumber - 1; i++) {
                // Vertical dividers sit at (i + 1) / mNumber of the width, spanning only row j;
                // with a width of 300 and three cells they fall at x = 100 and x = 200.
                canvas.drawLine((i + 1) * getWidth() / (mNumber * 1f), getHeight() * j / mCol,
                        (i + 1) * getWidth() / (mNumber * 1f), (j + 1) * getHeight() / mCol,
                        mLinePaint);
            }
            // A horizontal line closes each row; for the last row this falls at y = getHeight(),
            // on the bottom edge, and the line that follows redraws the bottom border one pixel
            // inside.
            canvas.drawLine(0, (j + 1) * getHeight() / mCol, getWidth(),
                    (j + 1) * getHeight() / mCol, mLinePaint);
        }
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mLinePaint);
        
    }

    public interface OnUnionViewListener {
        public void onUnionClick(int id, ViewGroup union);
    }
    
    /**
     * Passing null clears every cell's click handler; otherwise all cells report to this view,
     * which forwards each click to the listener.
     */
    public void setOnUnionViewListener(OnUnionViewListener l) {
        mOnUnionViewListener = l;
        for (int i = 0; i < mViews.size(); i++) {
            View v = mViews.get(i);
            v.setOnClickListener(l == null ? null : this);
        }
    }

    @Override
    public void onClick(View v) {
        // The id passed on is the row * 10 + column id set in the constructor.
        if (mOnUnionViewListener != null) {
            mOnUnionViewListener.onUnionClick(v.getId(), this);
        }
    }

}
