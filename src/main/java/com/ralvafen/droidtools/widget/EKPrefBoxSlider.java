package com.ralvafen.droidtools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class EKPrefBoxSlider extends EKPrefBox {
	private EKSeekBar mSeekBar = null;
	
	/**
     * Constructor should generally not be used when programmatically constructing layout.  
     * See other constructor for more details.
     * @param context        context
     */
    public EKPrefBoxSlider(final Context context) {
        super(context);
    }

    /**
     * Constructor for inflating from XML layouts.
     * @param context        context
     * @param attrs          custom attributes for this view
     */    
    public EKPrefBoxSlider(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The seek bar is built from the same XML attributes, so its own attributes can sit on
        // this node.
        mSeekBar = new EKSeekBar(context, attrs);
        mSeekBar.setOwner(this);
    }

	public EKPrefBoxSlider(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mSeekBar = new EKSeekBar(context, attrs, defStyle);
        mSeekBar.setOwner(this);
    }

    @Override
    protected void createView() {
	    super.createView();
     
	    // Fixed height of 100 pixels, filling the width of the option box.
	    mSeekBar.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 100));
	    mOptionBox.addView(mSeekBar);
    }

    @Override
    public void setCollapsed(boolean collapsed) {
    	super.setCollapsed(collapsed);

    	// We need this because the option box doesn't exist yet the first time
    	// setCollapsed is called, from init() before createView()
    	if(mOptionBox != null) {
    		if(isCollapsed()) {
    			mOptionBox.setVisibility(View.GONE);
    		} else {
    			mOptionBox.setVisibility(View.VISIBLE);
    			mOptionBox.invalidate();
    		}
    	}
    }

    public int getProgress() {
        // Returns 0 when there is no seek bar, as with the one-argument constructor.
        return (mSeekBar != null ? mSeekBar.getProgress() : 0);
    }

    public void setProgress(int progress) {
        if(mSeekBar != null) {
            mSeekBar.setProgress(progress);
        }
    }
    
    public void onSetProgress(int progress) {
    	// The data_label view must be a TextView; if the id does not exist, nothing is updated.
    	int resId = getContext().getResources().getIdentifier("data_label", "id", getContext().getPackageName());
    	if(resId != 0) {
    		TextView dataLabel = (TextView)findViewById(resId);
            dataLabel.setText("" + progress);
    	}
    }
}
