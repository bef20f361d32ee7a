/*
 * A GridLayoutManager whose constructors pass straight to the superclass and which reports a
 * left-to-right layout direction in every case.
 */
package com.jallaza.pinlockview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class LTRGridLayoutManager extends GridLayoutManager {
    public LTRGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LTRGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public LTRGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning false keeps the grid's column order left to right even when the view's layout
     * direction is right-to-left.
     */
    @Override
    protected boolean isLayoutRTL() {
        return false;
    }
}
