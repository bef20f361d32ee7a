/*
 * Checks the device manufacturer string for a fixed prefix, ignoring case.
 */
package de.ixralio.checkin.programcheckin.util;

import android.os.Build;

public class DeviceHelper {

    public static boolean isZebra() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().startsWith("zebra");
    }
}
