/*
 * Builds a labelled text-entry row by inflating the edit_item layout into this vertical
 * LinearLayout and keeping references to its image, title, input and extra-text views. Layout
 * attributes, when given, set the title and an optional extra line. Callers then read the trimmed
 * input through getContent or reach the EditText directly.
 */
package com.elnevan.patient.widget.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.activity.R;

/**
 * 自定义选项View，左侧为图标
 *
 */
public class EditTextItemView extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTextView;
    private final EditText mContentView;
    private int mImageRes;
    private final ImageView mSettingView;
    private final TextView mMoreContent;

    public EditTextItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.edit_item, this);
        mImageView = (ImageView) view.findViewById(R.id.edit_item_image);
        mTextView = (TextView) view.findViewById(R.id.edit_item_name);
        mContentView = (EditText) view.findViewById(R.id.edit_item_content);
        mSettingView = (ImageView) view.findViewById(R.id.edit_setting_more);
        mMoreContent = (TextView) view.findViewById(R.id.edit_setting_more_content);
        // Only this constructor hides the setting image; the attribute constructor leaves it as
        // the layout defines it.
        mSettingView.setVisibility(GONE);
    }

    public EditTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.edit_item, this);
        mImageView = (ImageView) view.findViewById(R.id.edit_item_image);
        mTextView = (TextView) view.findViewById(R.id.edit_item_name);
        mContentView = (EditText) view.findViewById(R.id.edit_item_content);
        mSettingView = (ImageView) view.findViewById(R.id.edit_setting_more);
        mMoreContent = (TextView) view.findViewById(R.id.edit_setting_more_content);
        // The styleable is read by index: 0 goes into mImageRes, 1 is the title string resource
        // and 4 the extra text, with -1 or null meaning the attribute was not set.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.self_item);
        mImageRes = array.getResourceId(0, -1);
        int textRes = array.getResourceId(1, -1);
        if (textRes != -1){
            mTextView.setText(textRes);
        }
        String moreContent = array.getString(4);
        // The extra-text view is made visible only when the attribute is present; otherwise it
        // keeps the visibility the layout gives it.
        if (moreContent!=null){
            mMoreContent.setVisibility(VISIBLE);
            mMoreContent.setText(moreContent);
        }
        // Every value needed has already been read, because the TypedArray may not be used once it
        // is recycled.
        array.recycle();
    }

    public void setTitle(String title){
        mTextView.setText(title);
    }

    public EditText getmContentView() {
        return mContentView;
    }

    /**
     * Leading and trailing whitespace is removed, so input made only of spaces yields an empty
     * string.
     */
    public String getContent(){
        return mContentView.getText().toString().trim();
    }

    public void clearEditextFocus(){
        mContentView.clearFocus();;
    }
}
