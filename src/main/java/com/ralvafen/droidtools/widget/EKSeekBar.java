/*
 * Draws a horizontal seek bar on a transparent SurfaceView: a background shape, a selection area
 * from the bar's left edge to the current progress, and a thin slider at that point, with an
 * optional sloped top edge. determineAttrs parses the styled attributes, checks them with verify
 * and builds rectangles and paints in reinit. onSizeChanged reruns reinit with the real size. A
 * touch maps the finger's x to a value, and setProgress snaps it to the step grid, redraws, and
 * reports it to an EKPrefBoxSlider owner.
 */
package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvafen.droidtools.R;

public class EKSeekBar extends SurfaceView implements View.OnTouchListener {

	/**
	 * Layout height in pixels when the barHeight attribute is missing or is not an integer.
	 */
	public static final int DEFAULT_HEIGHT = 100;

	/**
	 * Current view size, set only in onSizeChanged; both are 0 until the first layout, so the
	 * rectangles built during construction have no area.
	 */
	private int mWidth;
	private int mHeight;
	private int mBarHeight;
	private int mMinValue;
	private int mMaxValue;
	private int mStepValue;
	private int mProgress;
	private int mColorLeft;
	private int mColorRight;
	private int mSelectColor;
	private int mSliderColor;
	private boolean mDualSlider;
	private boolean mShouldSlope;
	private Drawable mSlider;

	/**
	 * Receives progress callbacks only when it is an EKPrefBoxSlider; any other ViewGroup is
	 * stored but never called.
	 */
	private ViewGroup mOwner = null;
	/**
	 * mBorder covers the whole view; mBarBorder is the same rectangle inset by mBorderWidth on
	 * every side and bounds all drawing.
	 */
	private Rect mBorder = null;
	private Rect mBarBorder = null;
	/**
	 * Each array holds one color split into four bytes, alpha first and then red, green and blue,
	 * for Paint.setARGB.
	 */
	private int[] mBarColors;
	private int[] mSelectionColors;
	private int[] mSliderColors;
	private Paint mBarPaint;
	private Paint mSelectionPaint;
	private Paint mSliderPaint;
	/**
	 * onDraw resets and refills these objects on every frame.
	 */
	private Rect mSliderDrawBox = new Rect();
	private Path mBarPath = new Path();
	private Path mSelectionPath = new Path();
	private Path mSliderPath = new Path();
	/**
	 * Serves both as the inset between mBorder and mBarBorder and as the slider's half-width and
	 * vertical overhang.
	 */
	private int mBorderWidth;

	public EKSeekBar(Context context) {
		super(context);
		TypedArray arr = context.obtainStyledAttributes(null, R.styleable.EKSeekBar);
		determineAttrs(context, arr);
		arr.recycle();
		init();
	}

	public EKSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.EKSeekBar);
		determineAttrs(context, arr);
		arr.recycle();
		init();
	}

	public EKSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.EKSeekBar, defStyle, 0);
		determineAttrs(context, arr);
		arr.recycle();
		init();
	}

	private void init() {
		// Width fills the parent and height is the bar height in pixels.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBarHeight));
		// SurfaceView skips onDraw by default; this turns drawing back on so the bar is painted
		// through the normal view pass.
		setWillNotDraw(false);
		// Places the surface above the window and makes it transparent, so only the painted shapes
		// cover what lies behind it.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		setOnTouchListener(this);
	}

	/**
	 * Each integer attribute is read as a string and parsed. A missing value (a null string) or a
	 * non-integer makes Integer.valueOf throw, and the catch puts in the default. minValue is read
	 * before progress because progress defaults to it.
	 */
	private void determineAttrs(Context context, TypedArray arr) {
		try {
			mBarHeight = Integer
					.valueOf(arr.getString(R.styleable.EKSeekBar_barHeight));
		} catch (Exception e) {
			mBarHeight = DEFAULT_HEIGHT;
		}
		try {
			mBorderWidth = Integer
					.valueOf(arr.getString(R.styleable.EKSeekBar_borderSize));
		} catch (Exception e) {
			mBorderWidth = 2;
		}
		try {
			mMinValue = Integer.valueOf(arr
					.getString(R.styleable.EKSeekBar_minValue));
		} catch (Exception e) {
			mMinValue = 0;
		}
		try {
			mProgress = Integer.valueOf(arr
					.getString(R.styleable.EKSeekBar_progress));
		} catch (Exception e) {
			mProgress = mMinValue;
		}
		try {
			mMaxValue = Integer.valueOf(arr
					.getString(R.styleable.EKSeekBar_maxValue));
		} catch (Exception e) {
			mMaxValue = 1;
		}
		try {
			mStepValue = Integer.valueOf(arr
					.getString(R.styleable.EKSeekBar_stepValue));
		} catch (Exception e) {
			mStepValue = 1;
		}
		mColorLeft = arr.getColor(R.styleable.EKSeekBar_leftColor, 0xffeeeeee);
		mColorRight = arr.getColor(R.styleable.EKSeekBar_rightColor, 0xffeeeeee);
		mSelectColor = arr.getColor(R.styleable.EKSeekBar_selectedColor,
				0x8933b5f5);
		mSliderColor = arr
				.getColor(R.styleable.EKSeekBar_sliderColor, 0xff33b5f5);
		mDualSlider = arr.getBoolean(R.styleable.EKSeekBar_dualSlider, false);
		mShouldSlope = arr.getBoolean(R.styleable.EKSeekBar_shouldSlope, false);
		mSlider = arr.getDrawable(R.styleable.EKSeekBar_sliderImage);

		// verify can throw before any rectangle exists. reinit then builds the rectangles with a
		// zero size until onSizeChanged supplies the real one.
		verify();
		reinit();
	}

	/**
	 * Enforces minValue < maxValue and stepValue >= 1 by throwing RuntimeException; the defaults
	 * 0, 1 and 1 pass.
	 */
	public void verify() {
		if (mMinValue >= mMaxValue)
			throw new RuntimeException(
					"`minValue` greater than or equal to `maxValue`");
		if (mStepValue < 1)
			throw new RuntimeException("`step` defined as less than 1");
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Touches are consumed and ignored while these rectangles are missing.
		if (mBorder == null || mBarBorder == null)
			return true;
		// Keeps a scrolling parent from taking over the gesture while the finger drags along the
		// bar.
		getParent().requestDisallowInterceptTouchEvent(true);

		// The scaling and shift below cancel out, so progress = x / viewWidth * (max - min) + min.
		// Example: view width 100, border 2, min 0, max 10 and x 50 make x 48 + 2 = 50, then
		// progress (50 - 2) / 96 * 10 = 5.
		float x = e.getX();

		// normalize x into the bar's border
		x = (float) (mBarBorder.right - mBarBorder.left)
				/ (mBorder.right - mBorder.left) * x;
		x += mBarBorder.left;

		// Map x back into our progress indices
		float progress = (x - mBarBorder.left)
				/ ((float) mBarBorder.right - mBarBorder.left)
				* (mMaxValue - mMinValue) + mMinValue;

		// The cast truncates toward zero. setProgress clamps values from a finger beyond either
		// edge.
		setProgress((int) progress);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stores the new size before reinit, which reads mWidth and mHeight to rebuild both
		// rectangles.
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
		reinit();
	}

	/**
	 * Rebuilds bounds and paints from the current fields. Paints are created only here, so a color
	 * passed to a setter shows only after the next call, which comes on a size change.
	 */
	private void reinit() {

		mBorder = new Rect(0, 0, mWidth, mHeight);
		mBarBorder = new Rect(mBorder);

		mBarBorder.inset(mBorderWidth, mBorderWidth);

		mBarColors = new int[4];
		for (int i = 0; i < mBarColors.length; i++) {
			// Masks one byte and shifts it down, most significant byte first. Example: 0xffeeeeee
			// gives {0xff, 0xee, 0xee, 0xee}.
			mBarColors[i] = (mColorLeft & (0xff << (8 * (mBarColors.length - i - 1)))) >>> 8
					* (mBarColors.length - i - 1);
		}

		mSelectionColors = new int[4];
		// Splits the selection color the same way, but with a signed shift.
		for (int i = 0; i < mSelectionColors.length; i++) {
			mSelectionColors[i] = (mSelectColor & (0xff << (8 * (mSelectionColors.length
					- i - 1)))) >> 8 * (mSelectionColors.length - i - 1);
		}

		mSliderColors = new int[4];
		for (int i = 0; i < mSliderColors.length; i++) {
			mSliderColors[i] = (mSliderColor & (0xff << (8 * (mSliderColors.length
					- i - 1)))) >> 8 * (mSliderColors.length - i - 1);
		}

		mBarPaint = new Paint();
		mBarPaint.setARGB(mBarColors[0], mBarColors[1], mBarColors[2],
				mBarColors[3]);
		mBarPaint.setStyle(Paint.Style.FILL);
		mBarPaint.setAntiAlias(true);

		mSelectionPaint = new Paint();
		mSelectionPaint.setARGB(mSelectionColors[0], mSelectionColors[1],
				mSelectionColors[2], mSelectionColors[3]);
		mSelectionPaint.setStyle(Paint.Style.FILL);
		mSelectionPaint.setAntiAlias(true);

		mSliderPaint = new Paint();
		mSliderPaint.setARGB(mSliderColors[0], mSliderColors[1],
				mSliderColors[2], mSliderColors[3]);
		mSliderPaint.setStyle(Paint.Style.FILL);
		mSliderPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Start height of the left edge; with minValue 0 it equals mBarBorder.bottom, which is 98
		// for a 100-pixel-high view with border 2.
		int xLOffset = mBarBorder.left;
		int yLOffset = mBarBorder.bottom
				- (int) (mMinValue * ((float) mBarBorder.bottom / mMaxValue));
		// Skipped when the left color's alpha byte is 0. Without slope the path is the full bar
		// rectangle. With slope the left edge has zero height and the top runs straight from
		// (left, yLOffset) to the top-right corner, which makes a ramp.
		if (mBarColors[0] > 0) {
			mBarPath.reset();
			mBarPath.moveTo(xLOffset, yLOffset);
			if (!mShouldSlope)
				mBarPath.lineTo(xLOffset, mBarBorder.top);
			else
				mBarPath.lineTo(xLOffset, yLOffset);
			mBarPath.lineTo(mBarBorder.right, mBarBorder.top);
			mBarPath.lineTo(mBarBorder.right, mBarBorder.bottom);
			mBarPath.lineTo(xLOffset, mBarBorder.bottom);
			canvas.drawPath(mBarPath, mBarPaint);
		}

		// Example: bar left 2, width 96, min 0, max 10 and progress 5 give 96 * 5 / 10 + 2 = 50.
		// Progress at minValue counts as minValue + 1, so the selection never has zero width.
		int xROffset = (int) ((mBarBorder.right - mBarBorder.left) * ((float) (Math
				.max(mProgress, mMinValue + 1) - mMinValue) / (mMaxValue - mMinValue)))
				+ mBarBorder.left;
		// Height of the top edge at xROffset: the bar top without slope. With slope, example:
		// yLOffset 98, top 2, bar width 96, xROffset 50 gives 48.
		int yROffset = !mShouldSlope ? mBarBorder.top : yLOffset
				- (int) ((float) xROffset * (yLOffset - mBarBorder.top)
						/ (mBarBorder.right - mBarBorder.left));

		// The selection polygon spans from the bar's left edge to xROffset, and its top follows
		// the same flat or sloped edge as the bar.
		if (mSelectionColors[0] != 0) {
			mSelectionPath.reset();
			mSelectionPath.moveTo(xLOffset, mBarBorder.bottom);
			if (!mShouldSlope)
				mSelectionPath.lineTo(xLOffset, mBarBorder.top);
			else
				mSelectionPath.lineTo(xLOffset, yLOffset);
			mSelectionPath.lineTo(xROffset, yROffset);
			mSelectionPath.lineTo(xROffset, mBarBorder.bottom);
			mSelectionPath.lineTo(xLOffset, mBarBorder.bottom);
			canvas.drawPath(mSelectionPath, mSelectionPaint);
		}

		// The slider is a rectangle 2 * mBorderWidth wide, centered on xROffset. It runs from
		// mBorderWidth above the selection's top to mBorderWidth below the bar bottom, and it is
		// drawn last so it sits over the selection.
		if (mSliderColors[0] != 0) {
			mSliderDrawBox.left = xROffset - mBorderWidth;
			mSliderDrawBox.top = yROffset - mBorderWidth;
			mSliderDrawBox.right = xROffset + mBorderWidth;
			mSliderDrawBox.bottom = mBarBorder.bottom + mBorderWidth;
			mSliderPath.reset();
			mSliderPath.moveTo(mSliderDrawBox.left, mSliderDrawBox.bottom);
			mSliderPath.lineTo(mSliderDrawBox.left, mSliderDrawBox.top);
			mSliderPath.lineTo(mSliderDrawBox.right, mSliderDrawBox.top);
			mSliderPath.lineTo(mSliderDrawBox.right, mSliderDrawBox.bottom);
			mSliderPath.lineTo(mSliderDrawBox.left, mSliderDrawBox.bottom);
			canvas.drawPath(mSliderPath, mSliderPaint);
		}
	}

	public void setOwner(ViewGroup owner) {
		mOwner = owner;
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * Clamps the input into [min, max], divides it by the step, rounds half up and multiplies
	 * back. Example: with step 5, an input of 7 gives 1.4, which rounds to 1, so 5; an input of 8
	 * gives 1.6, so 10.
	 */
	public void setProgress(int progress) {
		// here we round toward the closest step increment
		int newProgress = mProgress = Math.round((float) Math.max(
				Math.min(progress, this.mMaxValue), this.mMinValue)
				/ this.mStepValue)
				* this.mStepValue;

		// Schedules onDraw, which reads mProgress to size the selection.
		invalidate();

		if (this.mOwner instanceof EKPrefBoxSlider)
			((EKPrefBoxSlider) mOwner).onSetProgress(newProgress);
	}

	public int getMinValue() {
		return mMinValue;
	}

	/**
	 * This setter and those below only store the value; they neither rerun verify nor redraw.
	 */
	public void setMinValue(int minValue) {
		this.mMinValue = minValue;
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	public void setMaxValue(int maxValue) {
		this.mMaxValue = maxValue;
	}

	public int getStepValue() {
		return mStepValue;
	}

	public void setStepValue(int stepValue) {
		this.mStepValue = stepValue;
	}

	public int getColorLeft() {
		return mColorLeft;
	}

	public void setColorLeft(int colorLeft) {
		this.mColorLeft = colorLeft;
	}

	public int getColorRight() {
		return mColorRight;
	}

	public void setColorRight(int colorRight) {
		this.mColorRight = colorRight;
	}

	public int getSelectColor() {
		return mSelectColor;
	}

	public void setSelectColor(int selectColor) {
		this.mSelectColor = selectColor;
	}

	public int getSliderColor() {
		return mSliderColor;
	}

	public void setSliderColor(int sliderColor) {
		this.mSliderColor = sliderColor;
	}

	public boolean isDualSlider() {
		return mDualSlider;
	}

	public void setDualSlider(boolean dualSlider) {
		this.mDualSlider = dualSlider;
	}

	public Drawable getSlider() {
		return mSlider;
	}

	public void setSlider(Drawable slider) {
		this.mSlider = slider;
	}

	public boolean getShouldSlope() {
		return mShouldSlope;
	}

	public void setShouldSlope(boolean shouldSlope) {
		this.mShouldSlope = shouldSlope;
	}

}
