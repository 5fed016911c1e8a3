/*
 * A ScrollView whose scrolling can be switched off and which forwards each scroll position change
 * to a single optional listener. While scrolling is off, it does not intercept touches from its
 * children.
 */
package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EKScrollView extends ScrollView {
	private boolean mScrollable = true;
	
	// Allows an extra interface to catch scroll changes
	private EKScrollViewListener mScrollViewListener = null;

	public boolean getIsScrollable(){
		return mScrollable;
	}

	public void setIsScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}
	
	public void setOnScrollListener(EKScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

	public EKScrollView(final Context context) {
		super(context);
	}
	
	public EKScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EKScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
    
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is called only after ScrollView has handled the change. Setting a new
        // listener replaces the old one, and null stops reporting.
        if(mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

	@Override 
	public boolean onTouchEvent(@NonNull MotionEvent ev) { 
		// While scrolling is off, ACTION_DOWN is refused so no new drag can start. Other actions
		// still reach ScrollView, so a gesture already in progress can finish.
		return (mScrollable || ev.getAction() != MotionEvent.ACTION_DOWN) && super.onTouchEvent(ev);
	}

	@Override 
	public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) { 
		return mScrollable && super.onInterceptTouchEvent(ev); 
	}
}
