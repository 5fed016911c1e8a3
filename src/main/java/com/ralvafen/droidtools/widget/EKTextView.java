/*
 * TextView that loads its typeface from the app's assets and passes all text through
 * EKWidgetUtils.prepareText with a caps mode read from attributes. Attributes are read only when
 * an AttributeSet is given. An optional listener sees context-menu actions before the superclass
 * does.
 */
package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvafen.droidtools.R;
import com.ralvafen.droidtools.util.EKWidgetUtils;

import java.text.MessageFormat;

public class EKTextView extends TextView implements EKFontable {

	private Context mContext = null;
	private Typeface mTypeface = null;
	private int mCapsMode = EKWidgetUtils.MODE_STANDARD;
	private OnTextContextMenuItemListener mContextItemListener = null;

	public EKTextView(Context ctx) {
		super(ctx);
		// EKWidgetUtils.STYLE_DEFAULT marks "no defStyle" and selects the two-argument
		// obtainStyledAttributes.
		initialize(ctx, null, EKWidgetUtils.STYLE_DEFAULT);
	}

	public EKTextView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initialize(ctx, attrs, EKWidgetUtils.STYLE_DEFAULT);
	}

	public EKTextView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		initialize(ctx, attrs, defStyle);
	}

	private void initialize(Context ctx, AttributeSet attrs, int defStyle) {
		this.mContext = ctx;
		
		// Without attributes no font or caps mode is read, so the view keeps MODE_STANDARD and the
		// default typeface.
		if (attrs != null) {
			TypedArray arr;
			
			if(defStyle == EKWidgetUtils.STYLE_DEFAULT)
				arr = ctx.obtainStyledAttributes(attrs, R.styleable.EKTextView);
			else
				arr = ctx.obtainStyledAttributes(attrs,
						R.styleable.EKTextView, defStyle, 0);
			
			determineAttrs(ctx, arr);
			arr.recycle();
			format();
		}
	}

	private void determineAttrs(Context ctx, TypedArray arr) {
		String name = arr.getString(R.styleable.EKTextView_fontName);

		if (name != null)
			setFont(name);

		boolean usesOldCaps = arr
				.getBoolean(R.styleable.EKTextView_allCaps, false);
		String capsMode = arr.getString(R.styleable.EKTextView_capsMode);
		// The boolean allCaps attribute goes in with the capsMode string. A result below
		// MODE_STANDARD marks an unknown mode and aborts with the raw value in the message.
		mCapsMode = EKWidgetUtils.getCapsMode(capsMode, usesOldCaps);

		if (mCapsMode < EKWidgetUtils.MODE_STANDARD)
			throw new RuntimeException(
					MessageFormat
							.format("Invalid value \"{0}\" provided for attribute ek:capsMode; must be one of (upper, lower, sentence, words, normal, smallcaps)",
									capsMode));
		// The layout's text was set before mCapsMode was read
		if (mCapsMode != EKWidgetUtils.MODE_STANDARD) setText(getText());
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// A listener that returns true consumes the action; otherwise the superclass handles it.
		return (mContextItemListener != null && mContextItemListener
				.onTextContextMenuItem(id)) || super.onTextContextMenuItem(id);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Text set while the superclass constructor runs is prepared again once mCapsMode is read.
		super.setText(EKWidgetUtils.prepareText(text, mCapsMode), type);
	}

	@Override
	public void setFont(Typeface f) {
		// A null typeface is stored, but format then skips it and leaves the current typeface in
		// place.
		mTypeface = f;
		format();
	}

	@Override
	public void setFont(String fontName) {
		// Skipped in the layout editor, which then shows the default typeface; otherwise the name
		// is a path under assets/fonts.
		if (!isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/" + fontName);
			setFont(tf);
		}
	}

	@Override
	public void format() {
		if (mTypeface != null) {
			setTypeface(mTypeface);
		}
	}

	public void setOnTextContextMenuItemListener(OnTextContextMenuItemListener l) {
		mContextItemListener = l;
	}

	public static interface OnTextContextMenuItemListener {
		boolean onTextContextMenuItem(int id);
	}

}
