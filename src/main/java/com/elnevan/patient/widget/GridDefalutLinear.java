/*
 * LinearLayout that keeps LinearLayout's measuring but replaces its positioning with fixed
 * fractions of its own height. The height is cut into ten equal bands, and children are centred
 * horizontally in bands picked by the child count. With two children an ImageView fills bands 2 to
 * 6 and any other view starts at band 7; with three children the first, second and third start at
 * bands 2, 7 and 9. With any other count this method positions no child, and a redraw is posted in
 * every case.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GridDefalutLinear extends LinearLayout {

	public GridDefalutLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int number = getChildCount();
		switch (number) {
		case 2:
			int count = 10;
			// Integer division: a 205 px tall layout gives 20 px bands, so the image spans y 40 to
			// 120 and the text starts at 140.
			int everyHeight = getHeight() / count;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof ImageView) {
					child.layout(((getWidth() - child.getMeasuredWidth()) / 2), everyHeight * 2, (getWidth() - child.getMeasuredWidth()) / 2
							+ child.getMeasuredWidth(), everyHeight * 6);
				} else {
					// The right edge adds this layout's own measured width rather than the
					// child's, and the bottom runs 5 px past the tenth band.
					child.layout(((getWidth() - child.getMeasuredWidth()) / 2), everyHeight * 7, (getWidth() - child.getMeasuredWidth()) / 2
							+ getMeasuredWidth(), count * everyHeight + 5);
				}
			}
			break;
		case 3:
			count = 10;
			everyHeight = getHeight() / count;
			int everyWidth = getWidth() / count;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (i == 0) {
					child.layout(((getWidth() - child.getMeasuredWidth()) / 2), everyHeight * 2, (getWidth() - child.getMeasuredWidth()) / 2
							+ child.getMeasuredWidth(), everyHeight * 6);
				} else if (i == 1) {
					child.layout(((getWidth() - child.getMeasuredWidth()) / 2), everyHeight * 7, (getWidth() - child.getMeasuredWidth()) / 2
							+ getMeasuredWidth(), count * everyHeight);
				} else if (i == 2) {
					child.layout(((getWidth() - child.getMeasuredWidth()) / 2), everyHeight * 9, (getWidth() - child.getMeasuredWidth()) / 2
							+ getMeasuredWidth(), count * everyHeight);
				} else {
					child.layout((int) (4.5f * everyWidth), (everyHeight * 4 - child.getMeasuredHeight() / 2), 9 * everyWidth, (everyHeight * 4 + child
							.getMeasuredHeight() / 2));
				}
			}
			break;
		}
		postInvalidate();
	}

}
