/*
 * Stand-in for the AdWhirl ad library, which is an ad service and is not rebuilt here: a plain
 * view that shows where the ad would be.
 */
package com.adwhirl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdWhirlLayout extends RelativeLayout {

    /** Told when the ad network asks the app for a custom event. */
    public interface AdWhirlInterface {
        public void adWhirlGeneric();
    }

    private AdWhirlInterface adWhirlInterface;

    public AdWhirlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.YELLOW);
        placeholder.setPadding(20, 10, 20, 10);
        addView(placeholder);
    }

    public void setAdWhirlInterface(AdWhirlInterface i) {
        this.adWhirlInterface = i;
    }
}
