/*
 * Lays out children on a grid of square cells separated by thin line views. setLayoutGrid stores
 * the grid size and gaps and adds the separator lines. The four-argument addView registers each
 * cell child with its top-left cell and span. onLayout derives the cell size from the current
 * width, then positions lines by their index and other children by their registered location,
 * recording each child's bounds. initalizeLayout repeats that positioning without measuring. A
 * subclass must call setLayoutGrid before the first measure or layout, since both divide by col.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeFrameLayout;
import com.elnevan.patient.activity.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseContainer extends BaseView{

	protected int row;
	protected int col;
	/**
	 * In the layout maths, rowAlianWidth is the vertical gap between rows and colAlianHeight the
	 * horizontal gap between columns.
	 */
	protected int rowAlianWidth;
	protected int colAlianHeight;
    /**
     * Margin multipliers. The left margin is horizontalFactor * colAlianHeight and the top margin
     * verticalFactor * rowAlianWidth. The cell-width formula reserves horizontalFactor *
     * colAlianHeight on both sides.
     */
    protected float horizontalFactor = 2.0f;
    protected float verticalFactor = 2.5f;


	public static enum ROWORCOL{
		ROW,COL
	}
	
	
	public BaseContainer(Context context) {
		super(context);
	}
	public BaseContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	/**
	 * Adds col - 1 vertical lines and row horizontal lines as children with no ViewLocation, and
	 * onLayout recognises them by type. If either gap is zero, the values are stored but no lines
	 * are added. Each call adds another set of lines.
	 */
	protected void setLayoutGrid(int row,int col,int rowAlianWidth,int colAlianHeight){
		this.row = row;
		this.col = col;
		this.rowAlianWidth = rowAlianWidth;
		this.colAlianHeight = colAlianHeight;
		if(rowAlianWidth == 0 || colAlianHeight ==0 ){
			return;
		}
		for (int i = 0; i < col - 1; i++) {
			ROWORCOL status = ROWORCOL.COL;
			LineView textView = createLine(status, i);
			addView(textView);
		}
		
		for (int i = 0; i < row;i++) {			
			ROWORCOL status = ROWORCOL.ROW;
			LineView textView = createLine(status, i);
			addView(textView);
		}	
	}

    /**
     * Unlike the four-argument form, this one also sets the margin factors and adds lines even
     * when a gap is zero.
     */
    protected void setLayoutGrid(int row,int col,int rowAlianWidth,int colAlianHeight,float horizontalFactor, float verticalFactor){
        this.row = row;
        this.col = col;
        this.rowAlianWidth = rowAlianWidth;
        this.colAlianHeight = colAlianHeight;
        this.horizontalFactor = horizontalFactor;
        this.verticalFactor = verticalFactor;
        for (int i = 0; i < col - 1; i++) {
            ROWORCOL status = ROWORCOL.COL;
            LineView textView = createLine(status, i);
            addView(textView);
        }

        for (int i = 0; i < row;i++) {
            ROWORCOL status = ROWORCOL.ROW;
            LineView textView = createLine(status, i);
            addView(textView);
        }
    }

	/**
	 * row and col give the top-left cell. count.length is the number of rows spanned, and count[0]
	 * the number of columns spanned; count must have at least one element.
	 */
	class ViewLocation{
		int row;
		int col;
		int[] count;
        int left;
        int right;
        int top;
        int bottom;

		public ViewLocation(int row,int col,int[] count) {
			this.row = row;
			this.col = col;
			this.count = count;
		}

        public void setL(int l,int r,int t,int b){
            left = l;
            right = r;
            top = t;
            bottom = b;
        }

        /**
         * Returns true when the recorded box has zero width and zero height. That is the state
         * before the first setL, since every bound starts at 0.
         */
        public boolean isHaveLayout(){
            return left == right && top == bottom ;
        }
	}
	/**
	 * Keyed by child view. A child added through plain addView(View) has no entry here.
	 */
	protected Map<View,  ViewLocation> maps = new HashMap<View, ViewLocation>();
	protected void addView(View view,int row,int col,int[] count){
		ViewLocation viewLocation = new ViewLocation(row, col, count);
		maps.put(view, viewLocation);
		super.addView(view);
	}
	
	
	/**
	 * Worked example: width 400, col 3, colAlianHeight 10, horizontalFactor 2 gives childWidth =
	 * (400 - 20 - 40) / 3 = 113. A child at column 1 spanning two columns gets left = 20 + 113 +
	 * 10 = 143 and right = 226 + 143 + 10 = 379. With rowAlianWidth 10 and verticalFactor 2.5, row
	 * 0 gets top = 25 and bottom = 138.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		
		int childWidth = (int)((getWidth() - (col - 1)*colAlianHeight - horizontalFactor *
                2*colAlianHeight)/col);
		int childHeight = childWidth;	
		
		for(int i = 0;i < getChildCount();i++){
			View child = getChildAt(i);
			if(child instanceof LineView){
				LineView lineView = (LineView) child;
				ROWORCOL rowORCOL = lineView.status;
				int count = lineView.count;
				if(rowORCOL == ROWORCOL.COL){
					// Vertical line i is 1 px wide and sits just right of column i's cell. It runs
					// from rowAlianWidth down to row cells plus verticalFactor * rowAlianWidth
					// plus (i + 1) gaps.
					int left = (int) (horizontalFactor*colAlianHeight + (count+1)*childWidth + colAlianHeight * count);
					lineView.layout(left, 0 + rowAlianWidth, left + 1,(int)(row*childHeight + verticalFactor*rowAlianWidth
                            + (count + 1)*rowAlianWidth));
				}else{
					// Horizontal line i is 1 px tall. It spans from colAlianHeight to the full
					// width, with its top computed from horizontalFactor and childWidth.
					int top = (int) (horizontalFactor*rowAlianWidth + (count+1)*childWidth + rowAlianWidth * count);
					lineView.layout(colAlianHeight,top, getWidth(),top + 1);
				}	
			}else{
                ViewLocation viewLocation = null;
                // a badge wraps the registered view, so look up its target instead
                if ((viewLocation = maps.get(child)) == null){
                    // Any child that is neither a line nor registered must be a BadgeFrameLayout
                    // whose target is registered. Otherwise the cast throws, or viewLocation stays
                    // null and the next line throws.
                    BadgeFrameLayout badgeFrameLayout = (BadgeFrameLayout) child;
                    View targetView = badgeFrameLayout.getmTargetView();
                    viewLocation = maps.get(targetView);
                }
				int row = viewLocation.row;
				int col = viewLocation.col;
				int[] count = viewLocation.count;
				int left = (int) (horizontalFactor*colAlianHeight + col * childWidth + colAlianHeight * col);
				int right = count[0] * childWidth + left + (count[0] - 1)*colAlianHeight;
				int top = (int) (verticalFactor*rowAlianWidth + row * childHeight + rowAlianWidth * row);
				int bottom = count.length * childHeight + top+ (count.length - 1)*rowAlianWidth;
				// The child is measured exactly to its span before layout, so its own children
				// size against the cell area.
				child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
				child.layout(left, top, right, bottom);
                viewLocation.setL(left,right,top,bottom);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The dimensions set by super.onMeasure are replaced: width comes from the spec size,
		// height from measureHeight.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = measureHeight(widthMeasureSpec, heightMeasureSpec);		
		setMeasuredDimension(width, height);
	}
	
	/**
	 * Only in UNSPECIFIED mode is the height computed: square cells of width / col plus row + 1
	 * gaps. For example, width 400, col 4, row 2 and gap 10 give 2 * 100 + 3 * 10 = 230. Other
	 * modes return the spec size unchanged.
	 */
	private int measureHeight(int widthMeasureSpec, int heightMeasureSpec){
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if(heightMode == MeasureSpec.UNSPECIFIED){		
			int childWidth = width/col;
			height = row * childWidth + (row + 1)*(rowAlianWidth);
		}
		
		return height;
	}
	
	/**
	 * Read by createLine, so setLineColor affects only lines created afterwards.
	 */
	protected int lineColor = DfthMonitorApplication.getColorRes(R.color.standard_line_color);
	protected int lineWidth;
	
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * status sets the line's orientation and count its index, both read by onLayout and
	 * initalizeLayout.
	 */
	private  class LineView extends LinearLayout{
		public LineView(Context context) {
			super(context);
		}	
		ROWORCOL status ;
		int count;
	}
	
	private LineView createLine(BaseContainer.ROWORCOL status,int count) {
		LineView textView = new LineView(getContext());
		textView.setBackgroundColor(this.lineColor);
		textView.status = status;
		textView.count = count;
		return textView;
	}

    public int getRow(){
        return this.row;
    }

    public int getRowAlianWidth(){
        return this.rowAlianWidth;
    }

    /**
     * Positions children as onLayout does, from the current getWidth(). It skips measuring and the
     * badge fallback, so every non-line child must have its own entry in maps.
     */
    protected void initalizeLayout(){
        int childWidth = (int)((getWidth() - (col - 1)*colAlianHeight - horizontalFactor *
                2*colAlianHeight)/col);
        int childHeight = childWidth;

        for(int i = 0;i < getChildCount();i++){
            View child = getChildAt(i);
            if(child instanceof LineView){
                LineView lineView = (LineView) child;
                ROWORCOL rowORCOL = lineView.status;
                int count = lineView.count;
                if(rowORCOL == ROWORCOL.COL){
                    int left = (int) (horizontalFactor*colAlianHeight + (count+1)*childWidth + colAlianHeight * count);
                    lineView.layout(left, 0 + rowAlianWidth, left + 1,(int)(row*childHeight + verticalFactor*rowAlianWidth
                            + (count + 1)*rowAlianWidth));
                }else{
                    int top = (int) (horizontalFactor*rowAlianWidth + (count+1)*childWidth + rowAlianWidth * count);
                    lineView.layout(colAlianHeight,top, getWidth(),top + 1);
                }
            }else{
                ViewLocation viewLocation = null;
                viewLocation = maps.get(child);
                int row = viewLocation.row;
                int col = viewLocation.col;
                int[] count = viewLocation.count;
                int left = (int) (horizontalFactor*colAlianHeight + col * childWidth + colAlianHeight * col);
                int right = count[0] * childWidth + left + (count[0] - 1)*colAlianHeight;
                int top = (int) (verticalFactor*rowAlianWidth + row * childHeight + rowAlianWidth * row);
                int bottom = count.length * childHeight + top+ (count.length - 1)*rowAlianWidth;
                child.layout(left, top, right, bottom);
                viewLocation.setL(left,right,top,bottom);
            }
        }
    }
}
