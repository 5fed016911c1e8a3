/*
 * Pans a single child that may be larger than the layout in both directions, using touch drags,
 * flings and edge glows. Touch handling starts in onInterceptTouchEvent: on ACTION_DOWN it
 * computes mMaxScroll, the scroll range that fling, computeScroll, onOverScrolled and the glows
 * all read, and it records mStart. Once a move passes the touch slop, the layout takes over the
 * gesture, and onTouchEvent turns finger moves into overScrollBy calls and glow pulls. On release,
 * a fast enough gesture starts an OverScroller fling, which computeScroll advances frame by frame
 * through overScrollBy and onOverScrolled. The glows exist only while over-scrolling is not
 * disabled, and draw paints them on top.
 */
package com.ralvafen.droidtools.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.ralvafen.droidtools.R;
import com.ralvafen.droidtools.util.EKWidgetUtils;

import static android.os.Build.VERSION.SDK_INT;

public class EKPannableLayout extends FrameLayout {

    
    /**
     * Set once the finger has moved past the touch slop from mStart, and cleared only on ACTION_UP
     * or ACTION_CANCEL in onTouchEvent. While it is set, onInterceptTouchEvent returns true.
     */
    private boolean mIsBeingDragged = false;
    /**
     * Unit for computeCurrentVelocity: 1000 gives velocities in pixels per second, the unit that
     * mMinimumVelocity, mMaximumVelocity and OverScroller.fling use.
     */
    private static final int PIXELS_PER_SEC = 1000;

    /**
     * Either all four are null, when the mode is OVER_SCROLL_NEVER, or all four exist, as set
     * together by setOverScrollMode.
     */
    private EdgeGlow mEdgeGlowLeft, mEdgeGlowRight, mEdgeGlowTop, mEdgeGlowBottom;
    /**
     * Largest scroll offset per axis: the child size minus the layout size, never below 0. For
     * example, a 1500x800 child in a 1000x1000 layout gives (500, 0). It is refreshed only on
     * ACTION_DOWN.
     */
    private Point mMaxScroll;
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    private int mOverflingDistance;
    private int mOverscrollDistance;
    private OverScroller mScroller;
    /**
     * mStart is the down point, used for the touch-slop test. mPrevious is the last event point,
     * so each move scrolls by the distance since the previous event.
     */
    private Point mStart, mPrevious, mPreviousDelta;
    private int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    /**
     * When one is set, that axis's velocity counts as 0 at release. Both are cleared whenever a
     * new tracker is obtained.
     */
    private boolean mVelocityXStop, mVelocityYStop;
    /**
     * Read from the fillViewport attribute and used only in onMeasure.
     */
    private boolean mFillViewport;
    private EKScrollListener mScrollListener;

    public EKPannableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // EKWidgetUtils.STYLE_DEFAULT marks "no defStyle", so init reads the attributes without a default
        // style.
        init(context, attrs, EKWidgetUtils.STYLE_DEFAULT);
    }

    public EKPannableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public EKPannableLayout(Context context) {
        super(context);
        init(context, null, EKWidgetUtils.STYLE_DEFAULT);
    }

    @Override
    public void addView(@NonNull View child) {
        // Every addView overload rejects a second child, because scrolling, measuring and the
        // scroll range all work on getChildAt(0) only.
        if (getChildCount() > 0) throw new IllegalStateException("PannableLayout can host only one direct child");

        super.addView(child);
    }

    @Override
    public void addView(@NonNull View child, int index) {
        if (getChildCount() > 0) throw new IllegalStateException("PannableLayout can host only one direct child");

        super.addView(child, index);
    }

    @Override
    public void addView(@NonNull View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) throw new IllegalStateException("PannableLayout can host only one direct child");

        super.addView(child, params);
    }

    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) throw new IllegalStateException("PannableLayout can host only one direct child");

        super.addView(child, index, params);
    }

    /**
     * Called by the framework while drawing, it advances the fling started in fling. It moves the
     * view through overScrollBy with mOverflingDistance as the allowed overshoot, so
     * onOverScrolled applies the position and springs back when an edge is hit.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();

            if (oldX != x || oldY != y) {
                final boolean canOverscroll = canOverScroll();
                overScrollBy(x - oldX, y - oldY, oldX, oldY, mMaxScroll.x, mMaxScroll.y, mOverflingDistance, mOverflingDistance, false);
                if (canOverscroll) {
                    final int velocity;
                    // Before Ice Cream Sandwich the scroller's velocity is not read, so a glow
                    // absorbs with velocity 0.
                    if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        velocity = (int) mScroller.getCurrVelocity();
                    } else {
                        velocity = 0;
                    }
                    // A glow absorbs only on the frame that first crosses its edge. For example,
                    // oldX 5 and x -3 trigger the left glow, but a later frame from -3 to -6 does
                    // not.
                    if (x < 0 && oldX >= 0) {
                        mEdgeGlowLeft.onAbsorb(velocity);
                    } else if (x > mMaxScroll.x && oldX <= mMaxScroll.x) {
                        mEdgeGlowRight.onAbsorb(velocity);
                    }

                    if (y < 0 && oldY >= 0) {
                        mEdgeGlowTop.onAbsorb(velocity);
                    } else if (y > mMaxScroll.y && oldY <= mMaxScroll.y) {
                        mEdgeGlowBottom.onAbsorb(velocity);
                    }
                }
            }
            // awakenScrollBars returns true when it has already scheduled a redraw. Otherwise a
            // redraw is requested so that computeScroll runs again on the next frame while the
            // scroller is unfinished.
            if (!awakenScrollBars()) {
                invalidateAnimation();
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas c) {
        // The glows are drawn after super.draw so that they overlay the child.
        super.draw(c);

        final EdgeGlow[] edges = new EdgeGlow[]{
                mEdgeGlowLeft,
                mEdgeGlowRight,
                mEdgeGlowTop,
                mEdgeGlowBottom
        };

        for (EdgeGlow eg : edges) {
            // Edge glows are absent when over-scrolling is disabled
            if (eg != null && !eg.isFinished()) {
                eg.draw(c);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so multi-touch actions compare equal to the plain
        // constants.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        boolean result = false;
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // With no child there is nothing to pan, so the range is zeroed and the event is
                // intercepted.
                if (getChildCount() == 0) {
                    mMaxScroll.set(0, 0);
                    result = true;
                } else {
                    // Initialize moveable area
                    final View child = getChildAt(0);
                    final int height = getHeight();

                    final int width = getWidth();

                    mMaxScroll.set(
                            Math.max(0, child.getWidth() - width),
                            Math.max(child.getHeight() - height, 0)
                    );

                    // The down point seeds both the slop test and the first move delta.
                    mStart.set((int) x, (int) y);
                    mPrevious.set(mStart.x, mStart.y);
                    // A touch stops a running fling, also when the child takes the touch.
                    mScroller.abortAnimation();
                    initVelocityTrackerIfNotExists();
                    mVelocityTracker.addMovement(event);

                }
                break;
            }
            // Until the slop is passed, the move goes to the child and false is returned. Once
            // mIsBeingDragged is set, true is returned and the rest of the gesture goes to
            // onTouchEvent.
            case MotionEvent.ACTION_MOVE:
                verifyDraggableMovement(event);
                mVelocityTracker.addMovement(event);
                // fall through
            default:
                // For up, cancel and other actions, the result only reflects whether a drag is
                // already running.
                result = mIsBeingDragged;
                break;
        }

        return result;
    }

    /**
     * Runs the drag and the release. Every event is fed to the velocity tracker, and after the
     * switch mPrevious becomes the event point, so the next move's delta is measured from it.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean result = false;

        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mPreviousDelta.set(0, 0);
                mScroller.abortAnimation();
                // Returning true on down keeps the following events of the gesture coming to this
                // view.
                result = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The slop test is repeated here for gestures that reach onTouchEvent before a
                // drag has started.
                verifyDraggableMovement(event);
                if (mIsBeingDragged) {
                    // The delta runs opposite to the finger. Moving from x 200 to x 180 gives
                    // deltaX 20, which raises scrollX by 20 so more of the child's right side
                    // shows.
                    final float deltaX = mPrevious.x - x;
                    final float deltaY = mPrevious.y - y;

                    final int oldX = getScrollX();
                    final int oldY = getScrollY();
                    final boolean canOverscroll = canOverScroll();

                    // overScrollBy clamps to the range plus mOverscrollDistance and passes the
                    // result to onOverScrolled, which applies it.
                    overScrollBy((int) deltaX, (int) deltaY, oldX, oldY, mMaxScroll.x, mMaxScroll.y, mOverscrollDistance, mOverscrollDistance, true);

                    if (canOverscroll) {
                        // The unclamped target is used, so a glow is pulled whenever the move
                        // would go past an edge, even when the position is already clamped there.
                        final int pulledToX = oldX + (int) deltaX;
                        final int pulledToY = oldY + (int) deltaY;

                        if (pulledToX < 0) {
                            // Both arguments are fractions of the view size. Left and bottom use
                            // 1f minus the fraction, because their rotated canvas runs the glow's
                            // edge the other way. Pulling one side releases the opposite glow.
                            mEdgeGlowLeft.onPull(deltaX / getWidth(), 1f - y / getHeight());
                            if (!mEdgeGlowRight.isFinished()) {
                                mEdgeGlowRight.onRelease();
                            }
                        } else if (pulledToX > mMaxScroll.x) {
                            mEdgeGlowRight.onPull(deltaX / getWidth(), y / getHeight());
                            if (!mEdgeGlowLeft.isFinished()) {
                                mEdgeGlowLeft.onRelease();
                            }
                        }

                        if (pulledToY < 0) {
                            mEdgeGlowTop.onPull(deltaY / getHeight(), x / getWidth());
                            if (!mEdgeGlowBottom.isFinished()) {
                                mEdgeGlowBottom.onRelease();
                            }
                        } else if (pulledToY > mMaxScroll.y) {
                            mEdgeGlowBottom.onPull(deltaY / getHeight(), 1f - x / getWidth());
                            if (!mEdgeGlowTop.isFinished()) {
                                mEdgeGlowTop.onRelease();
                            }
                        }
                        // Keeps frames coming while any glow still animates, so that draw can
                        // paint it.
                        if (mEdgeGlowTop != null
                                && (!mEdgeGlowTop.isFinished()
                                || !mEdgeGlowBottom.isFinished()
                                || !mEdgeGlowLeft.isFinished()
                                || !mEdgeGlowRight.isFinished())) {
                            invalidateAnimation();
                        }
                    }
                }
                // Moves are consumed whether or not a drag has started.
                result = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Velocities come out in pixels per second, each capped at mMaximumVelocity.
                mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SEC, mMaximumVelocity);
                final int xVelocity = mVelocityXStop ? 0 : (int) mVelocityTracker.getXVelocity();
                final int yVelocity = mVelocityYStop ? 0 : (int) mVelocityTracker.getYVelocity();
                // The combined speed decides the fling. For example, 300 and 400 give 500. The
                // velocities are negated because scrolling runs opposite to the finger. A cancelled
                // gesture ends the drag without a fling.
                final double velocity = Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);

                if (action == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinimumVelocity) {
                    fling(-xVelocity, -yVelocity);
                }

                // The tracker is released after each gesture, and the next touch obtains a fresh
                // one.
                recycleVelocityTracker();
                mIsBeingDragged = false;

                // The null check is needed here because this path does not go through
                // canOverScroll. All glows are released so they fade out.
                if (mEdgeGlowTop != null) {
                    mEdgeGlowLeft.onRelease();
                    mEdgeGlowRight.onRelease();
                    mEdgeGlowTop.onRelease();
                    mEdgeGlowBottom.onRelease();
                }
            }
        }

        // Recorded for every action, including down, so the first move is measured from the
        // touch-down point.
        mPrevious.set((int) x, (int) y);

        return result;
    }

    /**
     * The listener hears of each scroll position change through onScrollChanged, and null removes
     * it.
     */
    public void setOnScrollListener(EKScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void setOverScrollMode(int mode) {
        // NEVER drops all glows, so draw and the touch paths skip them. The other modes create the
        // glows only when they are absent, so running glows survive a switch between ALWAYS and
        // IF_CONTENT_SCROLLS.
        if (mode == OVER_SCROLL_NEVER) {
            mEdgeGlowLeft = null;
            mEdgeGlowRight = null;
            mEdgeGlowTop = null;
            mEdgeGlowBottom = null;
        } else if (mEdgeGlowTop == null) {
            mEdgeGlowLeft = new EdgeGlow(EdgeGlow.TRANSFORM_LEFT);
            mEdgeGlowRight = new EdgeGlow(EdgeGlow.TRANSFORM_RIGHT);
            mEdgeGlowTop = new EdgeGlow(EdgeGlow.TRANSFORM_TOP);
            mEdgeGlowBottom = new EdgeGlow(EdgeGlow.TRANSFORM_BOTTOM);
        }
        super.setOverScrollMode(mode);
    }

    /**
     * True for OVER_SCROLL_ALWAYS, and for OVER_SCROLL_IF_CONTENT_SCROLLS only when the child
     * exceeds the layout on at least one axis. False for OVER_SCROLL_NEVER, which keeps the null
     * glows from being touched in computeScroll and on moves.
     */
    private boolean canOverScroll() {
        final int overscrollMode = getOverScrollMode();
        return overscrollMode == OVER_SCROLL_ALWAYS
                || (overscrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS
                && (mMaxScroll.x > 0 || mMaxScroll.y > 0));
    }

    /**
     * Starts the scroller from the current position, bounded to 0..mMaxScroll on each axis with
     * mOverflingDistance of overshoot, and computeScroll then moves the view. The velocities
     * arrive in scroll direction, already negated by the caller.
     */
    private void fling(int velocityX, int velocityY) {
        if (getChildCount() > 0) {
            mScroller.fling(
                    getScrollX(),
                    getScrollY(),
                    velocityX,
                    velocityY,
                    0,
                    mMaxScroll.x,
                    0,
                    mMaxScroll.y,
                    mOverflingDistance,
                    mOverflingDistance
            );
        }
    }

    /**
     * Reads fillViewport, passing the given defStyle only when it is not the default marker, and
     * recycles the TypedArray afterwards.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = (
                    defStyle == EKWidgetUtils.STYLE_DEFAULT ?
                            context.obtainStyledAttributes(attrs, R.styleable.EKPannableLayout) :
                            context.obtainStyledAttributes(attrs, R.styleable.EKPannableLayout, defStyle, 0)
            );
            mFillViewport = a.getBoolean(R.styleable.EKPannableLayout_fillViewport, false);
            a.recycle();
        }

        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // ViewGroups skip draw by default, so this lets draw run and paint the glows.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);

        mMaxScroll = new Point();
        mPrevious = new Point();
        mPreviousDelta = new Point();
        mStart = new Point();

        // The slop, fling velocities and over-scroll distances are scaled to the screen density.
        final ViewConfiguration configuration = ViewConfiguration.get(context);

        mScroller = new OverScroller(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mOverscrollDistance = configuration.getScaledOverscrollDistance();
        mOverflingDistance = configuration.getScaledOverflingDistance();

        // Obtained up front so the intercepted down can record into it before any release recycles
        // it.
        mVelocityTracker = VelocityTracker.obtain();
    }

    /**
     * Recreates the tracker after a release has recycled it, and clears both axis-stop flags along
     * with it.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityXStop = false;
            mVelocityYStop = false;
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Schedules a redraw on the next animation frame, through the framework call on Jelly Bean and
     * later and through ViewCompat before that.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void invalidateAnimation() {
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postInvalidateOnAnimation();
        } else {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Starts a drag once the finger is farther than mTouchSlop from mStart, and never rechecks
     * after that. For example, moving from (100,100) to (106,108) covers 10 pixels, which starts a
     * drag when the slop is 8.
     */
    private void verifyDraggableMovement(MotionEvent event) {
        if (!mIsBeingDragged) {
            final float x = event.getX();
            final float y = event.getY();

            final float deltaX = mStart.x - x;
            final float deltaY = mStart.y - y;
            final double distanceTravelled = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

            if (distanceTravelled > mTouchSlop) {
                mIsBeingDragged = true;
                // The crossing event is recorded so the release velocity includes it.
                initVelocityTrackerIfNotExists();
                mVelocityTracker.addMovement(event);
            }
        }
    }

    /**
     * The parent's specs, the used sizes and the margins are all ignored, so the child's measured
     * size reflects only its own wants and can exceed this layout, which is what gives a non-zero
     * scroll range.
     */
    @Override
    protected void measureChildWithMargins(@NonNull View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The child may be as large as it wants in both directions
        final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * After normal measuring, fillViewport stretches a child that is smaller than the layout on an
     * axis to exactly the layout size minus that axis's padding. For example, a 600-pixel-tall
     * child in a 1000-pixel layout with 20 padding top and bottom is measured 960 tall. An axis
     * where the child is not smaller is left unbounded, and nothing changes when the height mode
     * is UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mFillViewport) {
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                if (getChildCount() > 0) {
                    final View child = getChildAt(0);
                    int widthPadding = 0;
                    int heightPadding = 0;

                    final int heightMeasureSpecContent;
                    final int widthMeasureSpecContent;

                    final int parentHeight = getMeasuredHeight();
                    final int parentWidth = getMeasuredWidth();

                    if (child.getMeasuredHeight() < parentHeight) {
                        heightPadding = getPaddingTop() + getPaddingBottom();
                        heightMeasureSpecContent = MeasureSpec.makeMeasureSpec(parentHeight - heightPadding, MeasureSpec.EXACTLY);
                    } else {
                        heightMeasureSpecContent = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    }

                    if (child.getMeasuredWidth() < parentWidth) {
                        widthPadding = getPaddingLeft() + getPaddingRight();
                        widthMeasureSpecContent = MeasureSpec.makeMeasureSpec(parentWidth - widthPadding, MeasureSpec.EXACTLY);
                    } else {
                        widthMeasureSpecContent = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    }

                    child.measure(widthMeasureSpecContent, heightMeasureSpecContent);
                }
            }
        }
    }

    /**
     * Receives the clamped position from overScrollBy and applies it through the base scrollTo.
     * During a fling that hit an edge, springBack pulls the position back inside 0..mMaxScroll.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.scrollTo(scrollX, scrollY);

        if (mScroller.isFinished() == false && (clampedX || clampedY)) {
            mScroller.springBack(scrollX, scrollY, 0, mMaxScroll.x, 0, mMaxScroll.y);
        }

        awakenScrollBars();
    }

    /**
     * The listener is called after the base handling, with this layout and the new and old
     * positions.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }


    /**
     * Draws one edge's glow by rotating the canvas so that a glow laid out for the top edge lies
     * along the wanted edge. It wraps EdgeEffect from Ice Cream Sandwich on and EdgeEffectCompat
     * before that, and exactly one of the two is set.
     */
    private class EdgeGlow {
        /**
         * Degrees of canvas rotation, and draw relies on them being multiples of 90.
         */
        private static final int TRANSFORM_LEFT = 270;
        private static final int TRANSFORM_BOTTOM = 180;
        private static final int TRANSFORM_RIGHT = 90;
        private static final int TRANSFORM_TOP = 0;

        private final int mTransformation;
        private EdgeEffect mEdgeEffect;
        private EdgeEffectCompat mEdgeEffectCompat;

        /**
         * The glow's width and depth in the rotated frame, rebuilt on each draw.
         */
        private final Point mEffectiveSize;

        private EdgeGlow(int transformationType) {
            mTransformation = transformationType;
            mEffectiveSize = new Point();
            if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mEdgeEffect = new EdgeEffect(getContext());
            } else {
                mEdgeEffectCompat = new EdgeEffectCompat(getContext());
            }
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void draw(Canvas c) {
            final int restoreCount = c.save();
            final int paddingTop = getPaddingTop();
            final int paddingLeft = getPaddingLeft();
            final int paddingRight = getPaddingRight();
            final int paddingBottom = getPaddingBottom();

            final int rotate = mTransformation;

            int height = getHeight();
            int width = getWidth();

            int targetX;
            int targetY;

            // For 0 and 180 degrees the glow spans the width less the horizontal padding. For 90
            // and 270 the rotation swaps the axes, so the glow spans the height less the vertical
            // padding and its depth is the width.
            if (mTransformation % 180 == 0) {
                width -= paddingLeft + paddingRight;
                mEffectiveSize.set(width, height);
            } else {
                height -= paddingTop + paddingBottom;
                mEffectiveSize.set(height, width);
            }

            // Translations are in rotated coordinates. For the top glow, scrollX 50, paddingLeft
            // 10 and scrollY -20 give a shift of (60, -20), the visible top while over-scrolled.
            // The bottom glow lands at max(mMaxScroll.y, scrollY) plus the height once the
            // 180-degree turn negates the shift.
            switch (mTransformation) {
                case TRANSFORM_BOTTOM:
                    targetX = -width + paddingLeft - getScrollX();
                    targetY = -(Math.max(mMaxScroll.y, getScrollY()) + height);
                    break;
                case TRANSFORM_LEFT:
                    targetX = -height + paddingTop - getScrollY();
                    targetY = Math.min(0, getScrollX());
                    break;
                case TRANSFORM_RIGHT:
                    targetX = -paddingTop + getScrollY();
                    targetY = -(Math.max(mMaxScroll.x, getScrollX()) + width);
                    break;
                case TRANSFORM_TOP:
                    targetX = paddingLeft + getScrollX();
                    targetY = Math.min(0, getScrollY());
                    break;

                // Only the four TRANSFORM values are valid here.
                default:
                    throw new IllegalStateException("Attempted to draw edge effect with invalid state " + mTransformation);
            }

            c.rotate(rotate);
            c.translate(targetX, targetY);

            if (mEdgeEffect == null) {
                mEdgeEffectCompat.setSize(mEffectiveSize.x, mEffectiveSize.y);
                // A true result from draw means the glow still animates, so another frame is
                // requested.
                if (mEdgeEffectCompat.draw(c)) {
                    invalidateAnimation();
                }
            } else {
                mEdgeEffect.setSize(mEffectiveSize.x, mEffectiveSize.y);
                if (mEdgeEffect.draw(c)) {
                    invalidateAnimation();
                }
            }
            // Undoes the rotation and translation so that later drawing on the canvas is
            // unaffected.
            c.restoreToCount(restoreCount);
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean isFinished() {
            return mEdgeEffect == null ? mEdgeEffectCompat.isFinished() : mEdgeEffect.isFinished();
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void onAbsorb(int velocity) {
            // An absorb is ignored while the glow is still showing from a pull or an earlier
            // absorb.
            if (isFinished()) {
                if (mEdgeEffect == null) {
                    mEdgeEffectCompat.onAbsorb(velocity);
                } else {
                    mEdgeEffect.onAbsorb(velocity);
                }
            }
        }

        /**
         * The distance is the pull as a fraction of the view size. The displacement along the edge
         * is used only from Lollipop on, and the compat and older variants take the distance
         * alone.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void onPull(float distance, float displacement) {
            if (mEdgeEffect == null) {
                mEdgeEffectCompat.onPull(distance);
            } else if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mEdgeEffect.onPull(distance, displacement);
            } else {
                mEdgeEffect.onPull(distance);
            }
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void onRelease() {
            if (mEdgeEffect == null) {
                mEdgeEffectCompat.onRelease();
            } else {
                mEdgeEffect.onRelease();
            }
        }
    }
}
