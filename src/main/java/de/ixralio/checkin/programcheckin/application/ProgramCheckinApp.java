/*
 * Prepares the process: Sugar ORM is initialised before any model is queried, and LockManager is
 * given PinCodeActivity as its lock screen. The static alertDialog field is shared with whichever
 * code shows and dismisses the password dialog. The static helpers read the app's own package info
 * and the device's ANDROID_ID. They return "" rather than null when the package lookup fails.
 */
package de.ixralio.checkin.programcheckin.application;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.pm.PackageInfoCompat;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.orm.SugarContext;

import de.ixralio.checkin.programcheckin.activity.PinCodeActivity;

/**
 * Sets up the database and the app lock, and holds the password dialog that is open.
 */
public class ProgramCheckinApp extends Application {

    /**
     * The password dialog on screen, so its PIN listener can close it.
     */
    public static AlertDialog alertDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any SugarRecord find or save, because every model class in the app reads
        // through this context.
        SugarContext.init(this);
        // Registers the activity LockManager starts whenever the app must be unlocked.
        LockManager.getInstance().enableAppLock(this, PinCodeActivity.class);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static String getVersionCodeString(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode joins the major version and the version code into one long before it
        // is turned into text.
        return info != null ? String.valueOf(PackageInfoCompat.getLongVersionCode(info)) : "";
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
