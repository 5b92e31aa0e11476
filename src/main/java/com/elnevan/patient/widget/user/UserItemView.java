/*
 * Builds a row from the user_self_item layout with an optional icon, a title, a content text and a
 * second image. Attributes choose the icon and title and whether the content and the second image
 * are shown. When the content view is not visible, the title also carries the content. setContent
 * shows a placeholder string for empty input, and getContent maps that placeholder back to "", so
 * callers see an empty string when nothing is chosen.
 */
package com.elnevan.patient.widget.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;

/**
 * 自定义选项View，左侧为图标
 *
 */
public class UserItemView extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTextView;
    private final TextView mContentView;
    private int mImageRes;
    private final ImageView mSettingView;

    public UserItemView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.user_self_item, this);
        mImageView = (ImageView) view.findViewById(R.id.user_self_item_image);
        mTextView = (TextView) view.findViewById(R.id.user_self_item_name);
        mContentView = (TextView) view.findViewById(R.id.user_self_item_content);
        mSettingView = (ImageView) view.findViewById(R.id.user_item_setting_more);
        // This constructor hides both images outright and does not set an orientation.
        mSettingView.setVisibility(GONE);
        mImageView.setVisibility(GONE);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.user_self_item, this);
        mImageView = (ImageView) view.findViewById(R.id.user_self_item_image);
        mTextView = (TextView) view.findViewById(R.id.user_self_item_name);
        mContentView = (TextView) view.findViewById(R.id.user_self_item_content);
        mSettingView = (ImageView) view.findViewById(R.id.user_item_setting_more);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.self_item);
        mImageRes = array.getResourceId(0, -1);
        int textRes = array.getResourceId(1, -1);
        // Index 3 controls the second image and index 2 the content view, both shown by default;
        // INVISIBLE keeps their space in the row.
        boolean visible = array.getBoolean(3, true);
        mSettingView.setVisibility(visible ? VISIBLE : INVISIBLE);
        visible = array.getBoolean(2, true);
        mContentView.setVisibility(visible ? VISIBLE : INVISIBLE);
        array.recycle();
        // refreshView only needs mImageRes, which was already read, so it can run after the
        // TypedArray is recycled.
        refreshView();
        if (textRes != -1) {
            mTextView.setText(textRes);
        } else {
            // Without a title attribute the row starts with the placeholder, which also lands in
            // the title when the content view is not visible.
            setContent("");
        }
    }

    public void setTitle(String title) {
        // Both views are forced visible, so after this call setContent writes only to the content
        // view.
        mTextView.setVisibility(VISIBLE);
        mContentView.setVisibility(VISIBLE);
        mTextView.setText(title);
    }

    public void setContent(String content) {
        //用户编辑信息时，为空内容时界面现实"请选择"
        if (content == null || content.equals("")) {
            mContentView.setText(R.string.i_select);
            if (mContentView.getVisibility() != View.VISIBLE) {
                mTextView.setText(R.string.i_select);
            }
        } else {
            // For example, with the content view hidden, setContent("A") puts "A" in both views,
            // and getContent then reads it back from the title.
            mContentView.setText(content);
            if (mContentView.getVisibility() != View.VISIBLE) {
                mTextView.setText(content);
            }
        }
    }

    /**
     * Whichever view holds the content is compared to the placeholder string; a match, even text
     * that was typed to equal it, returns "".
     */
    public String getContent() {
        //用户在编辑界面选择信息时，内容为默认值时返回""
        return mContentView.getVisibility() != View.VISIBLE ?
                (mTextView.getText().toString().equals(DfthMonitorApplication.
                        getStringRes(R.string.i_select)) ?
                        "" : mTextView.getText().toString())
                :
                (mContentView.getText().toString().equals(DfthMonitorApplication.
                        getStringRes(R.string.i_select)) ?
                        "" : mContentView.getText().toString());
    }

    public void refreshView() {
        // -1 means no icon attribute was given; the icon is then removed from the layout with
        // GONE.
        if (mImageRes != -1) {
            DisplayUtils.displayHaveCacheResImageSync(this.mImageView, this.mImageRes);
        } else {
            mImageView.setVisibility(GONE);
        }
    }
}
