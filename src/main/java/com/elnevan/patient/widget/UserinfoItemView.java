/*
 * Builds one row of the personal-info screen as a horizontal LinearLayout that inflates
 * user_info_view and holds its title, value text, photo and trailing indicator image. The XML
 * constructor reads the styled attributes into fields first and then calls initalize, which
 * applies them to the inflated children. The other constructors call initalize directly and use
 * the field defaults. updateType picks which children are visible from the display type, both when
 * the row is built and on setType. setContent and getContent share the hint string, so an empty
 * value shows the hint but reads back as "".
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

/**
 * 个人信息首页View
 *
 */
public class UserinfoItemView extends LinearLayout{
	
	/**
	 * IMAGE shows only the photo and removes the value text and indicator with GONE. TEXT shows
	 * the value and keeps the indicator INVISIBLE, so it still takes space. TEXT_AND_IMAGE shows
	 * both the value and the indicator.
	 */
	public static final int IMAGE = 0;

	public static final int TEXT = 1;
	
	public static final int TEXT_AND_IMAGE = 2;
	
	private TextView title;
	
	private ImageView imageSet;
		
	private TextView content;
	
	private ImageView image;
	
	private int textGravity = Gravity.RIGHT;
	
	private int hintStringRes = R.string.nothing;
	
	private int titleGravity = Gravity.CENTER_VERTICAL;
	
	private int maxLength = -1;
	
	/**
	 * 是否是单行value
	 */
	private boolean valueTextSingleLine = true;
	
	/**
	 * 类型，默认为文本
	 */
	private int type;
	
	private int titleRes;

	private int imageRes;

	private int contentRes;
	
	public UserinfoItemView(Context context) {
		super(context);
		initalize();
	}
	
	/**
	 * The title is set after initalize because initalize skips titleRes while it is still 0. type
	 * keeps its field value 0, which is IMAGE, as with the one-argument constructor.
	 */
	public UserinfoItemView(Context context,int stringRes, int imageRes,int imageVisible) {
		super(context);
		initalize();
		title.setText(stringRes);
	}
	
	public UserinfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// attribute indices within R.styleable.user_info_view
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.user_info_view);
		// Attributes missing from the XML fall back to TEXT, -1 for resource ids, CENTER_VERTICAL,
		// single line and a length of -1. All of them must be read before initalize runs, because
		// initalize uses these fields.
		type = t.getInt(6, TEXT); 
		titleRes = t.getResourceId(1, -1);
		
		imageRes = t.getResourceId(0, -1);
		contentRes = t.getResourceId(2, -1);
		titleGravity = t.getInt(5, Gravity.CENTER_VERTICAL);
		valueTextSingleLine = t.getBoolean(4, true);
		maxLength = t.getInt(3, -1);
		
		// recycle hands the TypedArray back to the framework, so t must not be read after this
		// line.
		t.recycle();

		initalize();
	}
	
	/**
	 * initalize，初始化view
	 * 
	 */
	private void initalize() {
		
		setOrientation(HORIZONTAL);

		// With a null root, the layout's own root layout_ attributes are not applied, and addView
		// below gives the view this LinearLayout's default parameters.
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.user_info_view, null);
		
		title = (TextView)v.findViewById(R.id.user_info_view_title);
		content = (TextView)v.findViewById(R.id.user_info_view_text);
		image = (ImageView)v.findViewById(R.id.user_info_view_image);
		imageSet  = (ImageView) v.findViewById(R.id.user_info_view_image_set);
		// 0 is the field default in the non-XML constructors and -1 is the getResourceId fallback,
		// so both mean no text was given.
		if (titleRes != 0 && titleRes != -1) {
			title.setText(titleRes);
		}
		title.setTextColor(Color.BLACK);
		
		title.setGravity(titleGravity);
		
		if (contentRes != 0 && contentRes != -1) {
			content.setText(contentRes);
		}
		content.setTextColor(Color.BLACK);
			
		// A multi-line value is capped at 10 lines and ends with an ellipsis when it runs longer.
		if (valueTextSingleLine) {
			content.setSingleLine(true);
		} else {
			content.setSingleLine(false);
			content.setMaxLines(10);
			content.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		// updateType uses the child references found above, so it has to run after the
		// findViewById calls.
		updateType();
		addView(v);

	}
	
	private void updateType(){
		// A type value other than the three constants leaves every visibility as the layout set
		// it.
		if(type == IMAGE){
			image.setVisibility(View.VISIBLE);
			imageSet.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			image.setImageResource(imageRes);
		}else if (type == TEXT){
			image.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			imageSet.setVisibility(View.INVISIBLE);
		}else if(type == TEXT_AND_IMAGE){
			image.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			imageSet.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTitle (String titlestr){
		if(this.title != null){
			this.title.setText(titlestr);
		}
	}
	
	public void setContent(String text){
		// Null or empty input shows the hint text instead; for example, setContent("") with the
		// default hint displays the R.string.nothing text.
		if(text == null || "".equals(text)){
			text = DfthMonitorApplication.getStringRes(hintStringRes);
		}
		
		this.content.setText(text);
	}
	
	public void setImagePhoto(Bitmap bitmap ){
		this.image.setImageBitmap(bitmap);
	}
	
	public String getTile(){
		return this.title != null?this.title.getText().toString().trim():"";
	}
	
	public String getContent(){
		
		String text = "";
		if(this.content != null){
			text = this.content.getText().toString().trim();
			// The hint placeholder is mapped back to "", so callers get an empty value while the
			// hint is shown; a real value equal to the hint text also reads back as "".
			if(DfthMonitorApplication.getStringRes(hintStringRes).equals(text)){
				text = "";
			}else{
				text = this.content.getText().toString().trim();
			}
		}
	
		return text;
	}

	public int getTextGravity() {
		return textGravity;
	}

	public void setTextGravity(int textGravity) {
		this.textGravity = textGravity;
		// Gravity applies only to the value text, not to the title.
		this.content.setGravity(textGravity);
		postInvalidate();
	}

	public int getHintStringRes() {
		return hintStringRes;
	}

	public void setHintStringRes(int hintStringRes) {
		// Only later setContent and getContent calls see the new hint; text already on screen is
		// not refreshed.
		this.hintStringRes = hintStringRes;
	}

	public void setType(int type) {
		this.type = type;
		
		updateType();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}


}
