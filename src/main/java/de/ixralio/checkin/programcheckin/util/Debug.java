package de.ixralio.checkin.programcheckin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Debug {

    /**
     * True when the user switched debug mode on or the app is a debug build.
     */
    public static boolean isDebugEnabled(Context context) {
        return new Settings(context).isDebug();
    }

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
