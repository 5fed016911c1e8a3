package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.ralvafen.droidtools.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pie bar displays an arbitrary number of values horizontally, each one taking
 * the share of the bar's width given by its percentage. Each component is rendered
 * using one of the colors from the color set; one following the other
 * for each component.
 */

public class EKPieBar extends SurfaceView {
	/**
	 * Insertion order sets the left-to-right order of the chunks and which color each one gets.
	 */
	private LinkedHashMap<String, Double> mParts = new LinkedHashMap<>();
	private Paint[] mBarPaints;
	private Rect[] mBarChunks;

	private Paint mBackgroundPaint;
	private Rect mBackgroundRect;
	
	private int mWidth, mHeight;

	public static final int DEFAULT_BACKGROUND = 0xff333333;

	public static final int[] DEFAULT_COLOR_PALETTE = {
        0xFF77831A,
        0xFF793A7F,
        0xFF8E562A,
        0xFF476093,
        0xFF479392,
        0xFF7C3030
    };

    private List<Integer> mColors;

    /**
     * Returns a copy of the list of colors that is used for rendering.
     * @return List of colors in use, as <code>Integer</code>.
     */
	public List<Integer> getColorList() {
        return new ArrayList<>(mColors);
    }
    
    /**
     * Sets the percentages to be displayed in the pie bar.
     * @param parts    map with key is the component name and value its percentage over the total value.
     */
    public void setPercentages(Map<String, Double> parts) {
    	mParts.clear();
    	for(Map.Entry<String, Double> cur : parts.entrySet()) {
    		mParts.put(cur.getKey(), cur.getValue());
    	}
    	reinit();
    	invalidate();
    }

    /**
     * Sets the percentages to be displayed in the pie bar.
     * Note that these arrays must be of equal length, otherwise only those 
     *   values preceding the smallest array limit are added.
     * @param labels     array of component names.
     * @param parts      array of component percentages, in the same order as <code>labels</code>.
     */
    public void setPercentages(String[] labels, double[] parts) {
    	mParts.clear();
    	for(int i = 0; i < Math.min(labels.length, parts.length); i++) {
    		mParts.put(labels[i], parts[i]);
    	}
    	reinit();
    	invalidate();
    }    
    
    /**
     * Constructor should generally not be used when programmatically constructing layout.  
     * See other constructor for more details.
     * @param context      context
     */
    public EKPieBar(Context context) {
        // No attributes: the default palette, as for a layout with no colorSet
        this(context, null);
    }

    /**
     * Constructor for inflating from XML layouts.
     * <p>
     * The XML node attributes can contain the comma-delimited list of hexadecimal colors
     *   by referencing the <code>colorSet</code> attribute.  If not provided,
     *   the colors contained in <code>DEFAULT_COLOR_PALETTE</code> are used in
     *   cyclic order.  <code>includeDefaultColors</code> allows whether to combine the 
     *   custom set of colors with the default colors. These are added at the start.
     * @param context      context
     * @param attrs        attributes
     */
    public EKPieBar(Context context, AttributeSet attrs) {
        super(context, attrs); 
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKPieBar);
        determineAttrs(context, a);
        a.recycle();
        
        init();
    }

    private void determineAttrs(Context context, final TypedArray a) {
		boolean givenSet = false;

		mColors = new ArrayList<>();

		try {
			String colorSet = a.getString(R.styleable.EKPieBar_colorSet);
			// A missing colorSet is sent to the catch block below, which fills in the default
			// palette.
			if(colorSet == null) throw new Exception();
			String[] colorStrings = colorSet.split(",");
			for(String cur : colorStrings) {
				try {
					// Entries are plain hex with no '#' or spaces: RRGGBB is made opaque, AARRGGBB
					// keeps its alpha.
					int c = (int) Long.parseLong(cur, 16);
					mColors.add(cur.length() == 6 ? 0xFF000000 | c : c);
                } catch (NumberFormatException e) {
					throw new RuntimeException("Color string for pie bar is not a valid comma-delimited color string");
				}
			}
			givenSet = true;
		} catch (Exception e) {
			// No valid color string given, revert to default list
			mColors.clear();
            for(int cur : DEFAULT_COLOR_PALETTE) {
                mColors.add(cur);
            }
		}
		
		if(givenSet) {
			boolean combineSet = a.getBoolean(R.styleable.EKPieBar_includeDefaultColors, false);
			if(combineSet) {
				int index = 0;
                for(int cur : DEFAULT_COLOR_PALETTE) {
                    // The defaults go in front of the custom colors in palette order, so custom
                    // colors follow from index 6.
                    mColors.add(index++, cur);
				}
			}
		}
		
		// The size is still 0 here, so every chunk is empty until onSizeChanged runs reinit again.
		reinit();
    }
    
    public EKPieBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKPieBar, defStyle, 0);
        determineAttrs(context, a);
        a.recycle();
        
        init();
    }

    private void init() {
    	// SurfaceView skips onDraw by default; without this the bar would never paint.
    	setWillNotDraw(false);
    	
    	// The transparent surface on top lets the background rect and chunks show over the window.
    	setZOrderOnTop(true);
    	getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
    
    private void reinit() {
    	// Sum of the raw percentages; it only decides whether the last chunk is stretched to the
    	// edge.
    	double fGlobalOffset = 0;

    	int nCount = mParts.size();
    	mBarPaints = new Paint[nCount];
		mBarChunks = new Rect[nCount];
		
		int nOffset = 0, nBar = 0;

        for (final Map.Entry<String, Double> entry : mParts.entrySet()) {
            mBarPaints[nBar] = new Paint();
            // Colors repeat in a cycle: with 6 colors the 8th part uses index 1. This needs at
            // least one color.
            mBarPaints[nBar].setColor(mColors.get(nBar % mColors.size()));
            mBarPaints[nBar].setStyle(Style.FILL);
            mBarPaints[nBar].setAntiAlias(true);

            fGlobalOffset += entry.getValue();
            // Widths are floored, e.g. 12.5% of 300 px gives 37, so pixels are lost at each chunk.
            int nValueWidth = (int) Math.floor(mWidth * entry.getValue() / 100);

            // Fix for when percentage is > 0 but pie chunk is < 1 pixel wide; displays as a 1-pixel chunk instead
            if (entry.getValue() > 0 && nValueWidth == 0) nValueWidth = 1;

            mBarChunks[nBar] = new Rect(nOffset, 0, nOffset + nValueWidth, mHeight);

            // Chunks sit side by side, so each one starts where the one before it ended.
            nOffset += nValueWidth;
            nBar++;

            // Rounding fix; if offset exceeds 100%, resize last element to fill up to right edge
            // Only do this if global offset is >= 100%, otherwise we will be skewing all statistics on the bar !
            if (nBar == nCount && fGlobalOffset >= 100) {
                // With three parts of 33.4% on 100 px, the chunks end at 99, and this moves the
                // last edge to 100.
                mBarChunks[nBar - 1].right = mWidth;
            }
        }
		
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(DEFAULT_BACKGROUND);
		mBackgroundPaint.setStyle(Style.FILL);
		mBackgroundPaint.setAntiAlias(true);
		mBackgroundRect = new Rect(0, 0, mWidth, mHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.drawRect(mBackgroundRect, mBackgroundPaint);
    	
        // Chunks are painted in map order over the background that was just drawn.
        for (int i = 0; i < mBarChunks.length; ++i) {
        	Paint paint = mBarPaints[i];
        	Rect rect = mBarChunks[i];
        	canvas.drawRect(rect, paint);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// The size must be stored before reinit, because every rect is built from it.
    	mWidth = w;
    	mHeight = h;
    	
        super.onSizeChanged( w, h, oldw, oldh );
        
        reinit();
    }
}
