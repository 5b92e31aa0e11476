/*
 * Forwards a finished touch to a listener only when the text was not marked as a link tap, so link
 * taps and plain taps can be handled separately.
 */
package com.elrinex.tkecg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 专门处理超链接的控件
 */
public class UrlTextView extends TextView{
    
    private boolean mIsUrl = false;

    public UrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = super.onTouchEvent(event);
        // super.onTouchEvent runs first, so anything it triggers that calls setIsUrl(true)
        // suppresses the listener for this release.
        if(event.getAction() == MotionEvent.ACTION_UP && !mIsUrl && mListener != null)
        {
            mListener.onTouch(this);
        }
        else if(event.getAction() != MotionEvent.ACTION_UP)
        {
            // Any event other than ACTION_UP, such as the next ACTION_DOWN, clears the flag; the
            // flag is not cleared on ACTION_UP itself.
            mIsUrl = false;
        }
        return flag;
    }
    
    private UrlTouchListener mListener;
    
    public void setListener(UrlTouchListener listener)
    {
        mListener = listener;
    }
    
    public void setIsUrl(boolean b)
    {
        mIsUrl = b;
    }
    
    public interface UrlTouchListener
    {
        void onTouch(TextView textView);
    }
}
