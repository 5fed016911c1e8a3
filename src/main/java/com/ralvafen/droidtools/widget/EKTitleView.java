/*
 * EKTextView subclass with no behavior of its own; each constructor passes its arguments to the
 * matching EKTextView constructor.
 */
package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EKTitleView extends EKTextView {

	public EKTitleView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public EKTitleView(Context ctx) {
		super(ctx);
	}

	public EKTitleView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

}
