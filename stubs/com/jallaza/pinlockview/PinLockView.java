// Stand-in for the PinLockView library (com.jallaza.pinlockview), written from the app's callers:
// a keypad of the digits 1 to 9, 0 and delete, laid out in three columns by LTRGridLayoutManager.
package com.jallaza.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PinLockView extends RecyclerView {
    // Key labels in grid order; the empty cell keeps 0 under 8.
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};

    private String pin = "";
    private int pinLength = 4;
    private int textColor = Color.BLACK;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LTRGridLayoutManager(context, 3));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView key = new TextView(parent.getContext());
                int size = Math.round(64 * getResources().getDisplayMetrics().density);
                key.setLayoutParams(new LayoutParams(size, size));
                key.setGravity(Gravity.CENTER);
                key.setTextSize(24);
                return new ViewHolder(key) {};
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                TextView key = (TextView) holder.itemView;
                key.setText(KEYS[position]);
                key.setTextColor(textColor);
                key.setOnClickListener(KEYS[position].isEmpty() ? null : v -> onKey(KEYS[position]));
            }

            @Override
            public int getItemCount() { return KEYS.length; }
        });
    }

    private void onKey(String key) {
        if (key.equals("\u232B")) {
            if (pin.isEmpty())
                return;
            pin = pin.substring(0, pin.length() - 1);
        } else {
            pin += key;
        }
        updateDots();
        listener.onPinChange(pin.length(), pin);
        if (pin.isEmpty()) {
            listener.onEmpty();
        } else if (pin.length() == pinLength) {
            String complete = pin;
            pin = "";
            updateDots();
            listener.onComplete(complete);
        }
    }

    private void updateDots() {
        if (indicatorDots != null)
            indicatorDots.update(pinLength, pin.length(), textColor);
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        updateDots();
    }

    public void setTextColor(int color) {
        textColor = color;
        getAdapter().notifyDataSetChanged();
        updateDots();
    }

    public void setPinLength(int length) {
        pinLength = length;
        updateDots();
    }

    public void setPinLockListener(PinLockListener listener) { this.listener = listener; }
}
