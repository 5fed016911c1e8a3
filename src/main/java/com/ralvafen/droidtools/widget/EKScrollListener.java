package com.ralvafen.droidtools.widget;

import android.view.ViewGroup;

/**
 * ScrollView lightweight listener (only method).
 */
public interface EKScrollListener {
	/**
	 * The container is passed so one listener can serve several scroll views.
	 */
	public void onScrollChanged(ViewGroup scrollContainer, int x, int y, int oldx, int oldy);
}
