/*
 * A HorizontalScrollView whose touch scrolling can be switched off and which reports each scroll
 * change to an optional EKScrollListener. Disabling scrolling takes effect on the next touch: it
 * stops intercepting child touches and declines new gestures.
 */
package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class EKHorizontalScrollView extends HorizontalScrollView {
    private EKScrollListener mScrollListener = null;
    /**
     * Starts as true, so the view scrolls normally until setIsScrollable(false) is called.
     */
    private boolean mScrollable = true;

    public EKHorizontalScrollView(Context context) {
        super(context);
    }

    public EKHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EKHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean getIsScrollable() {
        return mScrollable;
    }

    public void setIsScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /**
     * While scrolling is disabled, this never intercepts, so children receive the whole gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    /**
     * Later events of a gesture go only to a view that consumed its down, so declining the down
     * ends the gesture here; events of a gesture already under way still reach the superclass.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // A down event is not consumed while scrolling is disabled
        return (ev.getAction() != MotionEvent.ACTION_DOWN || mScrollable) && super.onTouchEvent(ev);
    }

    public void setOnScrollListener(EKScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * The superclass runs first; the listener then gets the new offsets l and t and the old
     * offsets oldl and oldt.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
