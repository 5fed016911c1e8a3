package com.ralvafen.droidtools.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralvafen.droidtools.R;

/**
 * Provides a preferences display box with an expander.
 * When in collapsed state, does not render the <code>optionbox</code> layout.  The
 *   default orientation of this layout is <code>LinearLayout.VERTICAL</code> 
 *   and its contents are centered vertically and horizontally.
 * <p>
 * EKPrefBox references its expander <code>ImageButton</code> by its well-known
 *   id of <code>expand_prefs</code>.
 */ 
public class EKPrefBox extends LinearLayout {
	/**
	 * The view containing Option objects when expanded. It's some collapsable container created on-the-fly for self-configuration
	 */
	protected LinearLayout mOptionBox = null;

    /**
     * Current collapse state for this view.
     */
    private boolean mCollapsed = true;
    
    /**
     * Whether this view is disabled
     * Disabled prefbox can't be expanded
     */
    private boolean mDisabled = false;
    
    /**
     * Expander, must be set during layout
     */
    private ImageButton mExpander = null;
    
    /**
     * Init method ran or not
     */
    private boolean mInitialized = false;

    /**
     * Get current collapse state for this group view.
     * @return <code>false</code> if in expanded state
     */
    public boolean isCollapsed() {
    	return mCollapsed;
    }
    
    /**
     * Set the collapse state for this group view.
     * @param collapsed        <code>false</code> if view should be expanded
     */
    public void setCollapsed(boolean collapsed) {
    	if(isDisabled()) {
    		// A disabled box is always collapsed, whatever the caller asked for.
    		collapsed = true;
    		// mExpander must already be found, so this must not run before the first onLayout.
    		mExpander.setVisibility(View.INVISIBLE);
    	} else {
    		mExpander.setVisibility(View.VISIBLE);
    		if(collapsed) {
        		// Set to "Expand" icon
    			int nId = getContext().getResources().getIdentifier("pico_expand", "drawable", getContext().getPackageName());
    			if(nId != 0) {
    				mExpander.setImageResource(nId);
    			}
        	} else {
        		// Set to "Shrink" icon
        		int nId = getContext().getResources().getIdentifier("pico_collapse", "drawable", getContext().getPackageName());
        		if(nId != 0) {
        			mExpander.setImageResource(nId);
        		}
        	}
    	}
    	mCollapsed = collapsed;
    	// The option box exists only after the first setCollapsed call, from init
    	if(mOptionBox != null) {
    		mOptionBox.setVisibility(collapsed ? View.GONE : View.VISIBLE);
    	}
    }
    
    /**
     * Returns whether this view is disabled.
     * 
     * @return <code>true</code> if view is disabled
     */
    public boolean isDisabled() {
    	return mDisabled;
    }
    
    /**
     * Constructor should generally not be used when programmatically constructing layout.  
     * See other constructor for more details.
     * @param context        context
     */
    public EKPrefBox(Context context) {
        // Disabled stays false here, since no attributes are read.
        super(context);
    }

    /**
     * Constructor for inflating from XML layouts.  PrefBox can reference its <code>ImageButton</code>
     *   by its well-known id of <code>expand_prefs</code>.
     * <p>
     * XML node attributes expected: <code>disabled</code>.
     * 
     * @param context        context
     * @param attrs          custom attributes for this view
     */    
    public EKPrefBox(Context context, AttributeSet attrs) {
        super(context, attrs); 

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKPrefBox);
        determineAttrs(context, a);
        a.recycle();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public EKPrefBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EKPrefBox, defStyle, 0);
        determineAttrs(context, a);
        a.recycle();
    }

    /**
     * We need to do a little extra initialization when everything else is already 
     * set up and laid out.
     */
    @Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	
    	// Reference expander button by well-known ID
    	int nId = getContext().getResources().getIdentifier("expand_prefs", "id", getContext().getPackageName());
    	if(nId != 0) {
    		// Searches this view's own children; the view with that id must be an ImageButton.
    		mExpander = (ImageButton) findViewById(nId);
    	}
    	
    	// Runs once, with init before createView, so the first setCollapsed call runs before the
    	// option box exists.
    	if(!mInitialized) {
    	    init();
    	    createView();
    	}
    }
    
    /**
     * Collect XML custom attributes from this view's XML node.  The following
     *   attributes are expected: <code>disabled</code>.
     * 
     * @param context        {@link Context} reference 
     * @param a              typed array reference (see {@link android.content.res.TypedArray})
     */
    private void determineAttrs(final Context context, TypedArray a) {
    	mDisabled = a.getBoolean(R.styleable.EKPrefBox_disabled, false);
    }
    
    
    /**
     * By default, <code>PrefBox</code> will treat <code>optionbox</code>
     *   area as a normal view, centered vertically, horizontally and on each
     *   subview.  Custom views can have different layout.
     */
    protected void createView() {
    	mOptionBox = new LinearLayout(getContext());
    	mOptionBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mOptionBox.setOrientation(VERTICAL);
        mOptionBox.setGravity(android.view.Gravity.CENTER);
        
        // Matches the state that init already applied to the expander icon.
        if(isCollapsed()) {
        	mOptionBox.setVisibility(View.GONE);
        } else {
        	mOptionBox.setVisibility(View.VISIBLE);
        }

        // Appended after any children from XML, so it sits below the expander row.
        this.addView(mOptionBox);
    }    
    
    
    /**
     * Initializes internal facilities
     */
    protected void init() {
        // Set first, because addView in createView triggers another layout pass that must not
        // repeat this.
        mInitialized = true;

    	// Set collapse state
    	setCollapsed(mCollapsed);        

        // User click will toggle collapse/expand
        mExpander.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click flips the state, and a disabled box stays collapsed.
                if(isCollapsed()) {
                    setCollapsed(false);
                } else {
                    setCollapsed(true);
                }
            }
        });
    }
}
