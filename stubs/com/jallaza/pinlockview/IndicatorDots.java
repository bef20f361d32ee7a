// Stand-in for the PinLockView library (com.jallaza.pinlockview), written from the app's callers:
// a row of dots, one per PIN digit, filled for the digits entered so far.
package com.jallaza.pinlockview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    /** FIXED: one dot per digit of the PIN length. */
    public enum IndicatorType { FIXED }

    public IndicatorDots(Context context, AttributeSet attrs) { super(context, attrs); }

    /** FIXED is the only type, so there is nothing to switch. */
    public void setIndicatorType(IndicatorType type) {}

    /** Called by PinLockView with its PIN length and the number of digits entered. */
    void update(int pinLength, int entered, int color) {
        removeAllViews();
        int size = Math.round(14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(2, color);
            dot.setColor(i < entered ? color : 0);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(view, params);
        }
    }
}
