// Stand-in for the PinLockView library (com.jallaza.pinlockview), written from the app's callers.
package com.jallaza.pinlockview;

public interface PinLockListener {
    /** The entry reached the set length; PinLockView clears it afterwards. */
    Boolean onComplete(String pin);
    /** The entry was deleted down to nothing. */
    void onEmpty();
    /** A key changed the entry. */
    void onPinChange(int pinLength, String intermediatePin);
}
