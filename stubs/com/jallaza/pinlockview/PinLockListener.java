package com.jallaza.pinlockview;

public interface PinLockListener {
    Boolean onComplete(String pin);
    void onEmpty();
    void onPinChange(int pinLength, String intermediatePin);
}
