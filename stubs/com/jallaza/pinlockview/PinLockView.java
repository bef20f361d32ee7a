package com.jallaza.pinlockview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class PinLockView extends RecyclerView {
    public PinLockView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void attachIndicatorDots(IndicatorDots dots) {}
    public void setTextColor(int color) {}
    public void setPinLength(int length) {}
    public void setPinLockListener(PinLockListener listener) {}
}
