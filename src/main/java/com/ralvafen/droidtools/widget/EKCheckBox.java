/*
 * A CheckBox whose label can use a font from the "fonts/" assets and can be shown in upper case.
 * Both options are read from the EKTextView styleable or changed through EKFontable. The
 * constructors that take attributes resolve them in determineAttrs before format applies the
 * typeface. Every later label change passes through setText, which applies the caps flag.
 */
package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ralvafen.droidtools.R;

import java.util.Locale;

public class EKCheckBox extends CheckBox implements EKFontable {
    private Context mContext = null;
    private Typeface mTypeface = null;
    private boolean mCaps = false;

    public EKCheckBox(Context context) {
        super(context);
        mContext = context;
    }

    public EKCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKTextView);
        determineAttrs(context, a);
        a.recycle();

        format();
    }

    public EKCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // Passing defStyle lets a theme attribute provide the font and caps defaults; 0 means no
        // fallback style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKTextView, defStyle, 0);
        determineAttrs(context, a);
        a.recycle();

        format();
    }

    /**
     * A font name such as "Light.otf" becomes the asset path "fonts/Light.otf". A missing
     * attribute leaves mTypeface null, and format then changes nothing.
     */
    private void determineAttrs(Context context, TypedArray a) {
        final String typefaceAsset = a.getString(R.styleable.EKTextView_fontName);
        if (typefaceAsset != null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceAsset);
        }
        mCaps = a.getBoolean(R.styleable.EKTextView_allCaps, false);
        // The layout's text was set before mCaps was read
        if (mCaps) setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Caps mode replaces styled text with a plain String, upper-cased under
        // Locale.getDefault().
        if (mCaps) {
            String newText = text.toString();
            newText = newText.toUpperCase(Locale.getDefault());
            super.setText(newText, type);
        } else {
            super.setText(text, type);
        }
    }

    @Override
    public void setFont(Typeface tf) {
        // format runs right away, so the new face shows without a separate call.
        mTypeface = tf;
        format();
    }

    @Override
    public void setFont(String typeface) {
        setFont(Typeface.createFromAsset(mContext.getAssets(), "fonts/" + typeface));
    }

    @Override
    public void format() {
        if (mTypeface != null) {
            setTypeface(mTypeface);
        }
    }
}
