/*
 * Tab widget whose constructors all chain down to the two-argument TabWidget constructor; drawing
 * is passed straight to the parent unchanged.
 */
package com.brarivia.hd.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TabWidget;

public class VmTabWidget2 extends TabWidget {

    public VmTabWidget2(Context context) {
        this(context, null);
    }

    public VmTabWidget2(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.tabWidgetStyle);
    }

    public VmTabWidget2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    }    
}
