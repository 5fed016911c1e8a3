/*
 * Adds pinch zoom, double-tap zoom, scrolling and flinging to the zoomable image view it extends,
 * by feeding each touch event to a ScaleGestureDetector and a GestureDetector whose listeners call
 * the base class's zoomTo and scrollBy. mCurrentScaleFactor holds the scale that pinches multiply
 * from; pinches, double taps, bitmap changes and zooms outside a pinch update it.
 * mDoubleTapDirection alternates double taps between zooming in and out, and any pinch resets it
 * to zoom in. Below Froyo no detectors are created, so only the snap back to minimum zoom on
 * release applies.
 */
package ek.chemlib.pinchimg;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouch: base implementation of the touch gestures and events.
 */
public abstract class ImageViewTouch extends ImageViewTouchBase {
    protected GestureDetector mGestureDetector;
    protected boolean mDoubleTapEnabled = true;
    protected boolean mFlingEnabled = true;
    /**
     * Focus of the previous pinch step, used to pan along with a moving pinch; (0, 0) means no
     * previous step and is restored on every finger release.
     */
    protected PointF mLastFocus = new PointF();
    protected boolean mScaleEnabled = true;
    protected boolean mScrollEnabled = true;
    protected GestureDetector.OnGestureListener mGestureListener;
    protected ScaleGestureDetector mScaleDetector;
    protected float mCurrentScaleFactor;
    /**
     * 1 means the next double tap zooms in, -1 that it zooms out.
     */
    protected int mDoubleTapDirection;
    protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
    protected float mScaleFactor;

    public ImageViewTouch(Context context) {
        super(context);
        init();
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public boolean getDoubleTapEnabled() {
        return mDoubleTapEnabled;
    }

    public void setDoubleTapEnabled(boolean value) {
        mDoubleTapEnabled = value;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Both detectors see every event, the scale detector first, so the gesture listener's
        // isScaling checks already reflect this event.
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
        }

        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                float scale = getScale();

                // A view left below its minimum zoom on release is zoomed back up to it.
                if (scale < getMinZoom()) {
                    zoomTo(getMinZoom(), 50);
                }

                // Cleared so the next pinch does not pan from a focus left over from this one.
                mLastFocus.set(0, 0);
                break;
        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setFlingEnabled(boolean value) {
        mFlingEnabled = value;
    }

    public void setScaleEnabled(boolean value) {
        mScaleEnabled = value;
    }

    public void setScrollEnabled(boolean value) {
        mScrollEnabled = value;
    }

    @Override
    protected void _setImageDrawable(Drawable drawable, boolean reset, Matrix initial_matrix, float maxZoom) {
        super._setImageDrawable(drawable, reset, initial_matrix, maxZoom);
        // Recomputed as a third of the max zoom each time a drawable is set.
        mScaleFactor = getMaxZoom() / 3;
    }

    protected GestureDetector.OnGestureListener getGestureListener() {
        return new GestureListener();
    }

    protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new ScaleListener() : null;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    protected final void init() {
        // The listeners come from overridable factory methods, so subclasses can supply their own;
        // init is final and runs from every constructor.
        mGestureListener = getGestureListener();
        mScaleListener = getScaleListener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
            mGestureDetector = new GestureDetector(getContext(), mGestureListener, null, true);
        } else {
            mScaleDetector = null;
            mGestureDetector = null;
        }

        mCurrentScaleFactor = 1f;
        mDoubleTapDirection = 1;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    protected boolean isScaling() {
        // The version check short-circuits, so the detector is not touched on versions where it is
        // null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && mScaleDetector.isInProgress();
    }

    @Override
    protected void onBitmapChanged(Drawable drawable) {
        super.onBitmapChanged(drawable);

        float[] v = new float[9];
        // The x scale of mSuppMatrix becomes the base for the next pinch, so it starts from the
        // zoom the new bitmap was given.
        mSuppMatrix.getValues(v);
        mCurrentScaleFactor = v[Matrix.MSCALE_X];
    }

    protected float onDoubleTapPost(float scale) {
        // With min 1 and max 4: at scale 1 a tap zooms to 2, then the direction flips and the next
        // tap returns to 1; at scale 3 the doubled 6 exceeds 4, so it clamps to 4.
        if (mDoubleTapDirection == 1) {
            if ((scale * 2) <= getMaxZoom()) {
                scale *= 2;
            } else {
                scale = getMaxZoom();
            }
        } else {
            if ((scale / 2) >= getMinZoom()) {
                scale /= 2;
            } else {
                scale = getMinZoom();
            }
        }

        mDoubleTapDirection *= -1;
        return scale;
    }

    @Override
    protected void onZoom(float scale) {
        super.onZoom(scale);

        // During a pinch onScale sets the factor itself, so the zooms it triggers do not overwrite
        // it here.
        if (mScaleDetector != null && !isScaling()) {
            mCurrentScaleFactor = scale;
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            boolean res = true;

            if (!mScaleEnabled) {
                res = false;
            } else {
                // The detector's factor is relative to the previous step, so it multiplies the
                // stored scale and is clamped; e.g. 2.0 × 1.5 = 3.0, but with a max of 2.5 the
                // result is 2.5.
                float targetScale = mCurrentScaleFactor * detector.getScaleFactor();
                targetScale = Math.min(getMaxZoom(), Math.max(targetScale, getMinZoom()));
                zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
                mCurrentScaleFactor = targetScale;
                // Any pinch makes the next double tap zoom in.
                mDoubleTapDirection = 1;

                if (mScrollEnabled) {
                    float focusX = detector.getFocusX();
                    float focusY = detector.getFocusY();

                    // Pans by how far the focus moved since the previous step, only once a
                    // previous focus exists and the view is zoomed past 1; a focus with x or y
                    // exactly 0 counts as none.
                    if (mLastFocus.x != 0 && mLastFocus.y != 0 && getScale() > 1) {
                        scrollBy(focusX - mLastFocus.x, focusY - mLastFocus.y);
                    }

                    mLastFocus.set(focusX, focusY);
                }

                invalidate();
            }

            // Returning false while scaling is disabled leaves the event unhandled, so the
            // detector keeps accumulating its factor.
            return res;
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mDoubleTapEnabled) {
                // The double tap works from the view's actual current scale, not from
                // mCurrentScaleFactor.
                float scale = getScale();
                float targetScale = onDoubleTapPost(scale);

                mCurrentScaleFactor = targetScale;
                zoomTo(targetScale, e.getX(), e.getY(), 200);
                invalidate();
            }

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean res = false;

            // Flings with more than one pointer are ignored. e1 can be null, as in onScroll.
            if (!mFlingEnabled || e1 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            // Flings are ignored while a pinch is in progress.
            if (mScaleDetector == null || !isScaling()) {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();

                // Only fast flings, above 800 pixels per second on either axis, move the image, by
                // half the drag distance; e.g. a 400 px drag right scrolls 200 px.
                if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
                    scrollBy(diffX / 2, diffY / 2, 300.0);
                    invalidate();
                }

                res = super.onFling(e1, e2, velocityX, velocityY);
            }

            return res;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (isLongClickable()) {
                // Below Froyo the detector is null, so long presses never fire.
                if (mScaleDetector != null && !isScaling()) {
                    setPressed(true);
                    performLongClick();
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean res = false;

            if (!mScrollEnabled) {
                return false;
            }

            if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            if (mScaleDetector != null && isScaling()) {
                return false;
            }

            // GestureDetector reports distances as previous minus current position, so they are
            // negated; at a scale of exactly 1 the image does not scroll.
            if (getScale() != 1f) {
                scrollBy(-distanceX, -distanceY);
                invalidate();
                res = super.onScroll(e1, e2, distanceX, distanceY);
            }

            return res;
        }
    }
}
