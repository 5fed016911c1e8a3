/*
 * Draws a zoomable periodic table as a pinch-zoom image view. reinit lays out one PaintableElement
 * per element from ElementHandler, sized from the view's width and height, and drawToCanvas paints
 * them. requestContent renders the blocks into a bitmap that becomes the view's image, while
 * onDraw paints them straight onto the canvas through the image matrix, except during a pinch.
 * Touches pick the element under the finger, highlight it, and copy its data into text and icon
 * views found through the root view. Layout and bitmap both depend on mWidth and mHeight, which
 * onSizeChanged sets; before that, reinit builds zero-sized blocks and requestContent does
 * nothing.
 */
package ek.chemlib.commons;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ek.chem.R;
import ek.chemlib.core.Element;
import ek.chemlib.core.ElementHandler;
import ek.chemlib.pinchimg.ImageViewTouch;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PeriodicTableImage extends ImageViewTouch {

	private static final int BOX_PADDING = 4;

	/**
	 * Zoom range reported to the base view through getMaxZoom and getMinZoom.
	 */
	private static final float MAX_ZOOM = 6;
	private static final float MIN_ZOOM = 1;

	/**
	 * Passed to reinit; REINIT_QUICK turns off dithering and anti-aliasing for the rebuilt blocks.
	 */
	private static final int REINIT_ALL = 1;
	private static final int REINIT_QUICK = 2;

	/**
	 * One element's block, with position and size in unzoomed view pixels and its own gradient
	 * paint; the symbol text uses the outer class's shared mTextPaint.
	 */
	private class PaintableElement {
		private Rect mTextBoundRect = new Rect();

		private PointF mPosition;
		private PointF mSize;
		private Element mElement;
		private Paint mBlockPaint;

		private PaintableElement(Point position, Point size, Element elem, int color1, int color2, int textColor,
				boolean hq) {
			mPosition = new PointF(position);
			mSize = new PointF(size);
			mElement = elem;
			mBlockPaint = new Paint();

			mBlockPaint.setDither(hq);
			// The gradient runs from this block's top to its bottom in absolute coordinates, so it
			// is only valid at this position; reinit builds new blocks when the layout changes.
			mBlockPaint.setShader(new LinearGradient(mPosition.x, mPosition.y, mPosition.x, mPosition.y + mSize.y,
					color1, color2, Shader.TileMode.CLAMP));

			// mTextPaint is shared by all blocks, so the last block built sets the color and
			// anti-aliasing used for every symbol.
			mTextPaint.setColor(textColor);
			mTextPaint.setAntiAlias(hq);
		}

		/**
		 * Draws this element's block and symbol to a supplied canvas.
		 */
		private void draw(Canvas canvas) {
			// The selected block is drawn fully opaque and the others at alpha 200 of 255.
			if (mElement == mSelected) {
				mBlockPaint.setAlpha(255);
			} else {
				mBlockPaint.setAlpha(200);
			}

			canvas.drawRect(mPosition.x, mPosition.y, mPosition.x + mSize.x, mPosition.y + mSize.y, mBlockPaint);

			String content = mElement.getSymbol();
			float maxWidth = mSize.x - 2, textSize = mSize.y * 0.7f;

			// Starts from 70% of the block height and shrinks by 15% per step until the symbol
			// fits 2 pixels narrower than the block. A 55-pixel block tries 32.7, then 27.8, and
			// so on.
			do {
				mTextPaint.setTextSize(textSize *= 0.85f);
				mTextPaint.getTextBounds(content, 0, content.length(), mTextBoundRect);
			} while (mTextBoundRect.width() > maxWidth);

			// Half the leftover width centers the symbol horizontally, floored to whole pixels.
			float dx = FloatMath.floor((maxWidth - mTextBoundRect.width() + BOX_PADDING - BOX_PADDING) / 2);

			mTextPaint.getTextBounds("A", 0, 1, mTextBoundRect); // Just for
																	// height,
																	// reusing
																	// mTextBoundRect
			float dy = (mTextBoundRect.height() + mSize.y) / 2;

			// dy puts the baseline half the height of "A" below the block's middle, which centers
			// the symbol vertically.
			canvas.drawText(content, mPosition.x + dx, mPosition.y + dy, mTextPaint);
		}

	}

	private int mWidth, mHeight;
	private int mMargin;
	private Element mSelected;
	private Bitmap mBufferBitmap = null;
	/**
	 * The view's visible rectangle on screen, filled by getGlobalVisibleRect; null until
	 * updateGlobalRect first runs.
	 */
	private Rect mGlobalRect = null;

	/**
	 * True only when setLayerType succeeded in localInit; onDraw then skips the global-rect
	 * translation.
	 */
	private boolean mIsHwAccelerated = false;
	private Matrix mLocalMatrix = new Matrix();
	/**
	 * Top-left offset that centers the table in the view, set by reinit.
	 */
	private Point mOffset = new Point(0, 0);

	private ArrayList<PaintableElement> mPaintables = new ArrayList<PaintableElement>();

	private Paint mTextPaint = new Paint();

	public PeriodicTableImage(Context context) {
		this(context, null, 0);

		localInit();
	}

	public PeriodicTableImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		localInit();
	}

	public PeriodicTableImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		localInit();
	}

	/**
	 * Draws the generated image to a supplied canvas.<br>
	 * Matrix manipulations are simply done before passing the canvas to this function.
	 * 
	 * @param canvas
	 */
	public void drawToCanvas(Canvas canvas) {
		// Draws in list order, so later blocks paint over earlier ones where they overlap.
		for (int i = 0, limit = mPaintables.size(); i < limit; i++) {
			mPaintables.get(i).draw(canvas);
		}
	}

	@Override
	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	@Override
	public float getMinZoom() {
		return MIN_ZOOM;
	}

	@Override
	public void onDraw(@NonNull Canvas canvas) {
		// During a pinch the base class draws the buffered bitmap with its own scaling; otherwise
		// the blocks are painted directly through the current image matrix.
		if (mScaleDetector != null && mScaleDetector.isInProgress()) {
			super.onDraw(canvas);
		} else {
			canvas.save();

			mLocalMatrix.set(getImageViewMatrix());

			if (mGlobalRect != null && !mIsHwAccelerated) {
				mLocalMatrix.postTranslate(mGlobalRect.left, mGlobalRect.top);
			}

			canvas.setMatrix(mLocalMatrix);
			drawToCanvas(canvas);
			canvas.restore();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The size is stored first because reinit and requestContent read mWidth and mHeight.
		mWidth = w;
		mHeight = h;

		super.onSizeChanged(w, h, oldw, oldh);

		updateGlobalRect();
		// Blocks are laid out for the new size before requestContent renders them into a bitmap of
		// that size.
		reinit(REINIT_ALL);
		requestContent();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		// Touches are ignored until the view has a size, because until then no block has any area.
		if (mWidth > 0 && mHeight > 0) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;

			// Selection follows a press and single-finger drags; multi-finger moves fall through
			// to the base class for zooming.
			if (action == MotionEvent.ACTION_DOWN || (event.getPointerCount() == 1 && action == MotionEvent.ACTION_MOVE)) {
				// Get touch location on screen, and check against each
				// element.
				boolean changed = false, matched = false;
				int scrollx = 0, scrolly = 0;

				for (PaintableElement p : mPaintables) {
					RectF pBounds = new RectF(p.mPosition.x, p.mPosition.y, p.mPosition.x + p.mSize.x, p.mPosition.y
							+ p.mSize.y);

					// Inflate to 50% of the margin, everywhere. Aka 100% when
					// added to each other.
					pBounds.inset(-mMargin / 2f, -mMargin / 2f);

					// Maps the bounds through the current zoom and pan, so the touch is tested
					// against where the block is actually drawn.
					getImageViewMatrix().mapRect(pBounds);

					// Only the first block that contains the point is chosen; once one matches, no
					// further block is tested for containment.
					if (!matched) {
						if (pBounds.contains((int) event.getX() + scrollx, (int) event.getY() + scrolly)) {
							if (p.mElement != mSelected) {
								changed = true;
								mSelected = p.mElement;
							}

							matched = true;
							continue;
						}
					}

					if (p.mElement == mSelected) {
						changed = true;
						mSelected = p.mElement;
					}
				}

				// The info panel and the buffered bitmap are refreshed only when the selection
				// changed.
				if (changed) {
					updateElementInfo(mSelected);
					requestContent();
				}

				// Selection events are consumed and not passed to the base class.
				handled = true;
			} else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				// Re-renders the bitmap when a gesture ends, so the buffered image shows the
				// current selection.
				requestContent();
			}

			if (!handled) {
				handled = super.onTouchEvent(event);
			}
		}

		return handled;
	}

	public void updateGlobalRect() {
		if (mGlobalRect == null) {
			mGlobalRect = new Rect();
		}

		// Also refreshes the info panel, which may be visible again after a pause.
		getGlobalVisibleRect(mGlobalRect);
		updateElementInfo(mSelected);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void localInit() {
		setWillNotDraw(false);
		setDoubleTapEnabled(false);
		setFlingEnabled(false);

		// Runs only on Jelly Bean and later; if setLayerType is missing, the flag stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				setLayerType(LAYER_TYPE_SOFTWARE, null);
				mIsHwAccelerated = true;
			} catch (NoSuchMethodError e) {
				mIsHwAccelerated = false;
			}
		}

		reinit(REINIT_ALL);
	}

	/**
	 * Rebuilds every block from scratch for the current size; at zero size every block has zero
	 * area.
	 */
	private void reinit(int howMuch) {
		unload();

		final float numElemColumns = 18;
		final float numElemRows = 9;
		final float lanthanideRowsSep = 5;

		// A block face is 11 units long and the margin between blocks is 1 unit
		float blockSizeFromRows = 11f * mHeight / (12 * numElemRows + lanthanideRowsSep);
		// Width has to fit 18 columns of 12 units minus one trailing margin, so each face gets
		// 11/215 of the width: 1075 pixels gives 55.
		float blockSizeFromColumns = mWidth * (11 / (12 * numElemColumns - 1));
		// Height has to fit 9 rows of 12 units plus a 5-unit gap, so each face gets 11/113 of it:
		// 565 pixels gives 55. The smaller of the two sizes fits both ways.
		float blockSize = Math.min(blockSizeFromRows, blockSizeFromColumns);

		float elementMargin = blockSize / 11;
		float lanthanideRowsGap = elementMargin * lanthanideRowsSep;

		Resources r = getContext().getResources();
		// Margin and face are truncated to whole pixels, so the drawn table can come out slightly
		// smaller than the view.
		mMargin = (int) elementMargin;

		int blockFace = (int) blockSize;
		int groupSep = (int) lanthanideRowsGap;
		int blockWithMargin = mMargin + blockFace;

		int w = blockWithMargin * 18 - mMargin;
		int h = blockWithMargin * 9 + groupSep;

		// Centers the table. With a 55-pixel face and a 5-pixel margin, w = 60 × 18 − 5 = 1075, so
		// a 1075-pixel view gets offset 0.
		mOffset.x = (mWidth - w) / 2;
		mOffset.y = (mHeight - h) / 2;

		ArrayList<Element> elems = ElementHandler.getList();
		boolean first = true;

		for (int i = 0; i < elems.size(); i++) {
			Element elem = elems.get(i);

			int rowNum = elem.getPeriod() - 1;
			int colNum = elem.getGroup() - 1;

			// Groups above 101 are moved back 100 columns and down two rows: group 104 in period 6
			// lands at column 3, row 7, which is then pushed below the gap.
			if (colNum > 100) {
				colNum -= 100;
				rowNum += 2;
			}

			int x = mOffset.x + blockWithMargin * colNum;
			int y = mOffset.y + blockWithMargin * rowNum;

			// First gateway between main and lanthanoids
			if (rowNum > 6)
				y += groupSep;

			int colorPaint1 = R.color.pTableElem_unknown_start, colorPaint2 = R.color.pTableElem_unknown_end;

			// A positive start color is used as a color resource id; otherwise the unknown-element
			// gradient resources are used.
			if (elem.getBackgroundStartColor() > 0) {
				colorPaint1 = elem.getBackgroundStartColor();
				colorPaint2 = elem.getBackgroundEndColor();
			}

			colorPaint1 = r.getColor(colorPaint1);
			colorPaint2 = r.getColor(colorPaint2);

			// The last argument is true unless REINIT_QUICK was passed.
			PaintableElement paintable = new PaintableElement(new Point(x, y), new Point(blockFace, blockFace), elem,
					colorPaint1, colorPaint2, r.getColor(R.color.pTableText), (howMuch != REINIT_QUICK));
			mPaintables.add(paintable);

			// The first element in the list starts as the selection; a size change keeps the one
			// already made.
			if (first) {
				if (mSelected == null)
					mSelected = elem;
				first = false;
			}
		}
	}

	private void requestContent() {
		if (mWidth > 0 && mHeight > 0) {
			// The bitmap is created at the first known size, and again when the size changes.
			if (mBufferBitmap == null || mBufferBitmap.getWidth() != mWidth || mBufferBitmap.getHeight() != mHeight) {
				mBufferBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			}

			// Cleared first, so the translucent blocks don't build up over earlier renders.
			mBufferBitmap.eraseColor(Color.TRANSPARENT);
			Canvas c = new Canvas(mBufferBitmap);
			drawToCanvas(c);
			super.setImageBitmap(mBufferBitmap, false);
		}
	}

	private void unload() {
		mPaintables.clear();
	}

	private void updateElementInfo(Element elem) {
		// Info views are searched from the root view, so they can sit anywhere in the window; each
		// one is optional and skipped when absent.
		View rootView = getRootView();

		// Find text displays
		if (rootView != null && elem != null) {
			Resources r = getContext().getResources();

			TextView ptShort = (TextView) rootView.findViewById(R.id.pt_info_short), ptLong = (TextView) rootView
					.findViewById(R.id.pt_info_long);
			ImageView ptIcon = (ImageView) rootView.findViewById(R.id.pt_info_icon);
			TextView ptIndex = (TextView) rootView.findViewById(R.id.pt_info_index), ptWeight = (TextView) rootView
					.findViewById(R.id.pt_info_weight);

			if (ptShort != null)
				ptShort.setText(elem.getSymbol());
			if (ptLong != null)
				ptLong.setText(elem.getName());

			if (ptIcon != null) {
				// A state icon of 0 or less means there is no icon, so the view is hidden.
				if (elem.getStateIcon() <= 0)
					ptIcon.setVisibility(View.GONE);
				else {
					ptIcon.setImageResource(elem.getStateIcon());
					ptIcon.setVisibility(View.VISIBLE);
				}
			}

			if (ptIndex != null)
				ptIndex.setText("" + elem.getIndex());
			if (ptWeight != null)
				ptWeight.setText(r.getString(R.string.gmol, elem.getWeightAsStr()));
		}

	}
}
