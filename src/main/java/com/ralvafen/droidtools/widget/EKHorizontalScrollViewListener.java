/*
 * Callback for an EKHorizontalScrollView's new and old scroll offsets.
 */
package com.ralvafen.droidtools.widget;

@Deprecated
public interface EKHorizontalScrollViewListener {
    void onScrollChanged(EKHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
}
