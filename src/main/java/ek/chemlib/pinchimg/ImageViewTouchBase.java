package ek.chemlib.pinchimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageViewTouchBase: an ImageView that shows its drawable through two matrices. The base matrix
 * fits the drawable into the view (aspect kept, centred); the supplementary matrix holds the
 * user's zoom and pan on top of it. Coordinates are view pixels; padding is not taken into account.
 */
public class ImageViewTouchBase extends ImageView {
    /** Delay between two steps of a timed zoom or scroll. */
    private static final int FRAME_DELAY = 16;

    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final RectF mBitmapRect = new RectF();

    /** The maxZoom given to _setImageDrawable; below 1 means "work it out from the sizes". */
    private float mMaxZoom = -1;

    /**
     * Set while a drawable waits for the view to get a size; onLayout runs it. No initializer on
     * purpose: ImageView's constructor may already have set it.
     */
    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The matrix the image is drawn with: base, then supplementary. The same instance is reused
     * on every call, so copy it before changing it.
     */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * The user's zoom (1 when not zoomed), read from the supplementary matrix.
     */
    public float getScale() {
        return getValue(mSuppMatrix, Matrix.MSCALE_X);
    }

    /**
     * The maxZoom given with the drawable when it was 1 or more; otherwise 4 times the larger of
     * the drawable-to-view size ratios, and at least 1.
     */
    public float getMaxZoom() {
        if (mMaxZoom >= 1) {
            return mMaxZoom;
        }

        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }

        float fw = (float) drawable.getIntrinsicWidth() / getWidth();
        float fh = (float) drawable.getIntrinsicHeight() / getHeight();
        return Math.max(1f, Math.max(fw, fh) * 4);
    }

    public float getMinZoom() {
        return 1f;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * Shows bitmap. With reset false the user's zoom and pan are kept, so a redrawn bitmap of the
     * same size stays where it was.
     */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        BitmapDrawable drawable = null;

        if (bitmap != null) {
            drawable = new BitmapDrawable(getResources(), bitmap);
            // One drawable unit per bitmap pixel, whatever the screen density, so that callers
            // can map bitmap coordinates through getImageViewMatrix().
            drawable.setTargetDensity(bitmap.getDensity());
        }

        _setImageDrawable(drawable, reset, null, -1);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        _setImageDrawable(drawable, true, null, -1);
    }

    /**
     * Sets the drawable and fits the base matrix to it. reset clears the user's zoom and pan
     * (then starting from initial_matrix when given); otherwise they are kept untouched. maxZoom
     * below 1 means the default. Before the view has a width, only the drawable is set and the
     * rest waits for onLayout.
     */
    protected void _setImageDrawable(final Drawable drawable, final boolean reset, final Matrix initial_matrix,
            final float maxZoom) {
        // ImageView's own call, so that measuring sees the drawable even before layout.
        super.setImageDrawable(drawable);

        if (getWidth() <= 0) {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    _setImageDrawable(drawable, reset, initial_matrix, maxZoom);
                }
            };
            return;
        }

        mOnLayoutRunnable = null;
        mMaxZoom = maxZoom;

        if (drawable != null) {
            getProperBaseMatrix(drawable, mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }

        if (reset) {
            mSuppMatrix.reset();
            if (initial_matrix != null) {
                mSuppMatrix.set(initial_matrix);
            }
        }

        setImageMatrix(getImageViewMatrix());
        onBitmapChanged(drawable);
    }

    /** Called after a new drawable has been set and its matrices computed. */
    protected void onBitmapChanged(Drawable drawable) {
    }

    /** Called after every zoom step with the new scale. */
    protected void onZoom(float scale) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Runnable pending = mOnLayoutRunnable;
        if (pending != null) {
            mOnLayoutRunnable = null;
            pending.run();
        } else if (changed && getDrawable() != null) {
            // New size: refit the base matrix, keep the user's zoom and pan within bounds.
            getProperBaseMatrix(getDrawable(), mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
            center(true, true);
        }
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms to scale about (centerX, centerY), in view pixels; the scale is capped at getMaxZoom().
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        if (scale > getMaxZoom()) {
            scale = getMaxZoom();
        }

        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);

        // Snap away the float rounding of the ratio so that getScale() gives exactly scale.
        mSuppMatrix.getValues(mMatrixValues);
        mMatrixValues[Matrix.MSCALE_X] = scale;
        mMatrixValues[Matrix.MSCALE_Y] = scale;
        mSuppMatrix.setValues(mMatrixValues);

        setImageMatrix(getImageViewMatrix());
        onZoom(scale);
        center(true, true);
    }

    /** Zooms about the view centre over durationMs. */
    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    /**
     * Zooms over durationMs in eased steps posted to a main-looper Handler, and ends exactly at scale
     * (capped at getMaxZoom()).
     */
    public void zoomTo(float scale, final float centerX, final float centerY, final float durationMs) {
        if (scale > getMaxZoom()) {
            scale = getMaxZoom();
        }

        if (durationMs <= 0) {
            zoomTo(scale, centerX, centerY);
            return;
        }

        final float targetScale = scale;
        final float oldScale = getScale();
        final long startTime = SystemClock.uptimeMillis();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / durationMs);

                if (t < 1f) {
                    zoomTo(oldScale + (targetScale - oldScale) * easeOut(t), centerX, centerY);
                    mHandler.postDelayed(this, FRAME_DELAY);
                } else {
                    zoomTo(targetScale, centerX, centerY);
                }
            }
        });
    }

    /** Pans by (x, y) view pixels, then keeps the image within bounds. */
    public void scrollBy(float x, float y) {
        mSuppMatrix.postTranslate(x, y);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /**
     * Pans by (x, y) over durationMs in eased steps posted to a main-looper Handler; the steps add up to
     * exactly (x, y) before the bounds are applied.
     */
    public void scrollBy(final float x, final float y, final double durationMs) {
        if (durationMs <= 0) {
            scrollBy(x, y);
            return;
        }

        final long startTime = SystemClock.uptimeMillis();

        mHandler.post(new Runnable() {
            private float mDoneX = 0, mDoneY = 0;

            @Override
            public void run() {
                double t = Math.min(1.0, (SystemClock.uptimeMillis() - startTime) / durationMs);
                float ease = easeOut((float) t);
                float nextX = (t < 1.0) ? x * ease : x;
                float nextY = (t < 1.0) ? y * ease : y;

                scrollBy(nextX - mDoneX, nextY - mDoneY);
                mDoneX = nextX;
                mDoneY = nextY;

                if (t < 1.0) {
                    mHandler.postDelayed(this, FRAME_DELAY);
                }
            }
        });
    }

    /**
     * Moves the image back into view: along each axis given, an image smaller than the view is
     * centred, and a larger one loses any gap at its edges.
     */
    private void center(boolean horizontal, boolean vertical) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }

        float deltaX = 0, deltaY = 0;

        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }

        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        if (deltaX != 0 || deltaY != 0) {
            mSuppMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * The drawable's bounds as currently shown, in view pixels (reused instance), or null without
     * a drawable with an intrinsic size (ImageView stretches those over the view, ignoring the
     * matrix).
     */
    private RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }

        mBitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(mBitmapRect);
        return mBitmapRect;
    }

    /**
     * Fits the drawable into the view, aspect kept and centred. A drawable the size of the view
     * gets the identity.
     */
    private void getProperBaseMatrix(Drawable drawable, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();

        matrix.reset();

        // Drawables without an intrinsic size (e.g. a plain colour) are stretched over the view.
        if (w <= 0 || h <= 0) {
            return;
        }

        float scale = Math.min(viewWidth / w, viewHeight / h);
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2, (viewHeight - h * scale) / 2);
    }

    private float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /** Cubic ease-out over t in [0, 1]; 0 gives 0 and 1 gives exactly 1. */
    private static float easeOut(float t) {
        float u = 1 - t;
        return 1 - u * u * u;
    }
}
