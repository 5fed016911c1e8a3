package com.ralvafen.droidtools.widget;

/**
 * ScrollView listener with explicited class
 */
@Deprecated
public interface EKScrollViewListener {
    /**
     * This is the listener EKScrollView actually calls, unlike EKScrollListener.
     */
    void onScrollChanged(EKScrollView scrollView, int x, int y, int oldx, int oldy);
}
