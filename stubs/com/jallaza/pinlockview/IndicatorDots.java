package com.jallaza.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    public enum IndicatorType { FIXED }
    public IndicatorDots(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setIndicatorType(IndicatorType type) {}
}
