/*
 * A Chronometer whose displayed time text can use a font from the "fonts/" assets and can be
 * upper-cased. The settings come from the EKTextView styleable attributes or from EKFontable
 * calls. Each text update goes through setText, which converts the text to a String and applies
 * the caps flag.
 */
package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.ralvafen.droidtools.R;

public class EKChronometer extends Chronometer implements EKFontable {
	private Context mContext = null;
	private Typeface mTypeface = null;
    private boolean mCaps = false;

	public EKChronometer(Context context) {
        super(context);
        mContext = context;
	}

	public EKChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKTextView);
        determineAttrs(context, a);
        a.recycle();
		
		format();
	}

	public EKChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;

        // The theme attribute defStyle can supply defaults; no fallback style resource is given.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKTextView, defStyle, 0);
        determineAttrs(context, a);
        a.recycle();

		format();
	}

    /**
     * Unlike the other widgets here, this does not re-set the current text, so caps take effect
     * from the next setText call.
     */
    private void determineAttrs(Context context, TypedArray a) {
        final String typefaceAsset = a.getString(R.styleable.EKTextView_fontName);
        if (typefaceAsset != null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceAsset);
        }
        mCaps = a.getBoolean(R.styleable.EKTextView_allCaps, false);
    }

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The text is always reduced to a plain String, even when caps are off, so spans never
		// reach the superclass.
		String temp = text.toString();
		if (this.mCaps) {
			// Without a locale argument, this upper-cases with the default locale.
			temp = temp.toUpperCase();
		}
		super.setText(temp, type);
	}

	@Override
	public void setFont(Typeface tf) {
		mTypeface = tf;
		format();
	}

	@Override
	public void setFont(String typeface) {
		// The name is resolved under fonts/, so "Mono.ttf" loads "fonts/Mono.ttf".
		setFont(Typeface.createFromAsset(mContext.getAssets(), "fonts/" + typeface));
	}

	@Override
	public void format() {
		if (mTypeface != null) {
			setTypeface(mTypeface);
		}
	}
}
