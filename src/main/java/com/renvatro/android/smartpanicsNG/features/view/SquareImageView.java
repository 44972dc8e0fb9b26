/*
 * ImageView that stays square by taking its height from its measured width and passing the width
 * as the height to onSizeChanged.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the suggested minimum
       // width for UNSPECIFIED. The height spec is never read.
       int desiredDimension = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
       setMeasuredDimension(desiredDimension, desiredDimension);
    }

    @Override

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing w as the height keeps the size reported to the superclass square even if the
        // layout assigned a different height.
        super.onSizeChanged(w, w, oldw, oldh);
    }	
}
