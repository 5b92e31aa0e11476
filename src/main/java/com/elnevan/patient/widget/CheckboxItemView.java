/*
 * Shows a row inflated from user_info_view, with a black title on the left and a black content
 * text. The title, content, title gravity and single-line flag can come from XML attributes read
 * before inflation. setContent swaps an empty string for a hint text, and getContent maps that
 * hint back to an empty string, so callers get an empty value round-trip.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class CheckboxItemView extends LinearLayout {


	private TextView title;
	private TextView content;
	private CheckBox checkbox;
	private int  contentRes;

	private int textGravity = Gravity.RIGHT;
	/**
	 * The hint shown for empty content, and also the text that getContent treats as empty.
	 */
	private int hintStringRes = R.string.nothing;
	private int titleRes;
	private int imageRes;
	private int titleGravity = Gravity.CENTER_VERTICAL;
	private boolean valueTextSingleLine = true;
	private int maxLength = -1;
	private int type;

	public CheckboxItemView(Context context) {
		super(context);
		initalize();
	}

	public CheckboxItemView(Context context, int stringId, int image, int hint){
		super(context);
		initalize();
		// The title view only exists after initalize, so the text is set here rather than before
		// it.
		title.setText(stringId);
	}

	public CheckboxItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.user_info_view);
		// The styleable values are read by raw index: 0 image, 1 title, 2 content, 3 maxLength, 4
		// single line, 5 title gravity, 6 type.
		type = a.getInt(6, 1);
		titleRes = a.getResourceId(1, -1);
		imageRes = a.getResourceId(0, -1);
		contentRes = a.getResourceId(2, -1);
		titleGravity = a.getInt(5, Gravity.CENTER_VERTICAL);
		valueTextSingleLine = a.getBoolean(4, true);
		maxLength =  a.getInt(3, -1);
		a.recycle();
		// Must run after the attributes are read, because initalize applies titleRes, contentRes,
		// titleGravity and valueTextSingleLine.
		initalize();

	}

	/**
	 * 初始化
	 */
	private void initalize() {
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.user_info_view, null);
		title = (TextView) view.findViewById(R.id.user_info_view_title);
		content = (TextView) view.findViewById(R.id.user_info_view_text);
		// Both 0, the field default in the non-XML constructors, and -1, the attribute default,
		// mean no title resource.
		if (titleRes != 0 && titleRes != -1) {
			title.setText(titleRes);
		}
		title.setTextColor(Color.BLACK);
		title.setGravity(titleGravity);
		if (contentRes != 0 && contentRes != -1) {
			content.setText(contentRes);
		}
		content.setTextColor(Color.BLACK);
		if(valueTextSingleLine){
			content.setSingleLine(true);
		}else{
			content.setSingleLine(false);
		}
		addView(view);
	}




	public void setTitle(String title2) {
		if (title != null) {
			title.setText(title2);
		}
	}

	public void setContent(String text) {
		// Only an exactly empty string is replaced; a null or blank string is passed through
		// unchanged.
		if("".equals(text)){
			text = DfthMonitorApplication.getStringRes(hintStringRes);
		}
		content.setText(text);
	}

	public String getTile() {
		if (title == null) {
			return "";
		}
		return title.getText().toString().trim();
	}

	public String getContent() {
		if (content != null) {
			String hintString = content.getText().toString().trim();
			// Any trimmed text that equals the hint string, including text the user typed, is
			// reported as empty.
			if(DfthMonitorApplication.getStringRes(hintStringRes).equals(hintString)){
				return "";
			}
			return content.getText().toString().trim();
		}
		return "";
	}

	public int getTextGravity() {
		return textGravity;
	}

	public void setTextGravity(int textGravity) {
		this.textGravity = textGravity;
		// The gravity is both stored for getTextGravity and applied to the content view at once.
		content.setGravity(textGravity);
		this.postInvalidate();
	}

	public int getHintStringRes() {
		return hintStringRes;
	}

	public void setHintStringRes(int hintStringRes) {
		this.hintStringRes = hintStringRes;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
