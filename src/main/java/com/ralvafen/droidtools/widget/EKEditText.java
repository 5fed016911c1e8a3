/*
 * An EditText with an asset-loaded font and optional upper-casing, configured like the other EK
 * widgets from the EKTextView styleable or through EKFontable. It also lets a listener handle
 * context-menu text actions before the default handling runs. Only text passed through setText is
 * upper-cased; edits made directly to the Editable, such as typing, are not.
 */
package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralvafen.droidtools.R;

import java.util.Locale;

public class EKEditText extends EditText implements EKFontable {
    /**
     * Receives the menu item id of a text context action; returning true marks the item as
     * handled.
     */
    public interface OnTextContextMenuItemListener {
        boolean onTextContextMenuItem(int id);
    }

    private Context mContext = null;
    private Typeface mTypeface = null;
    private boolean mCaps = false;
    /**
     * Set through setOnTextContextMenuItemListener; when null, menu items get the default handling
     * only.
     */
    private OnTextContextMenuItemListener mContextItemListener = null;

    public EKEditText(Context context) {
        super(context);
        mContext = context;
    }

    public EKEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKTextView);
        determineAttrs(context, a);
        a.recycle();

        format();
    }

    public EKEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // defStyle gives a theme attribute for defaults; the style resource fallback is 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKTextView, defStyle, 0);
        determineAttrs(context, a);
        a.recycle();

        format();
    }

    /**
     * For example, fontName "Serif.ttf" loads "fonts/Serif.ttf"; an absent name keeps the
     * inherited typeface.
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
    public boolean onTextContextMenuItem(int id) {
        // Because || short-circuits, a listener returning true for an id such as
        // android.R.id.paste stops the default paste. If it returns false, the superclass still
        // handles the item and supplies the result.
        if (mContextItemListener != null)
            return mContextItemListener.onTextContextMenuItem(id) || super.onTextContextMenuItem(id);
        else
            return super.onTextContextMenuItem(id);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Caps mode drops spans, because the text becomes a String upper-cased in the default
        // locale.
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

    /**
     * Passing null removes the listener and restores the default handling only.
     */
    public void setOnTextContextMenuItemListener(OnTextContextMenuItemListener listener){
        mContextItemListener = listener;
    }
}
