// Stand-in for the lollipin library (com.github.omadahealth.lollipin), written from the app's
// callers: the app lock with its PIN, registered by ProgramCheckinApp and used by
// PinCompatActivity, PinCodeActivity and SettingsActivity.
package com.github.omadahealth.lollipin.lib.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LockManager {
    private static final LockManager instance = new LockManager();
    private AppLock appLock;

    public static LockManager getInstance() { return instance; }

    /**
     * Makes activityClass the lock screen. The app counts as locked from its start and again each
     * time none of its activities is visible any more.
     */
    public void enableAppLock(Context context, Class<? extends Activity> activityClass) {
        appLock = new AppLock(context, activityClass);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(appLock);
    }

    public AppLock getAppLock() { return appLock; }

    public static class AppLock implements Application.ActivityLifecycleCallbacks {
        // Values of the lock screen's extra "type".
        public static final String EXTRA_TYPE = "type";
        public static final int ENABLE_PINLOCK = 0;
        public static final int DISABLE_PINLOCK = 1;
        public static final int UNLOCK_PIN = 4;

        private static final String KEY_PIN = "pin_sha256";

        private final SharedPreferences preferences;
        private final Class<? extends Activity> activityClass;
        private int started;
        private boolean unlocked;

        AppLock(Context context, Class<? extends Activity> activityClass) {
            this.preferences = context.getSharedPreferences("lollipin", Context.MODE_PRIVATE);
            this.activityClass = activityClass;
        }

        public Class<? extends Activity> getActivityClass() { return activityClass; }

        /** True while a PIN is set and has not been entered since the app came to the front. */
        public boolean isLocked() { return preferences.contains(KEY_PIN) && !unlocked; }

        /** Stores the PIN (as its SHA-256 hash); who sets it is let in. */
        public void setPasscode(String pin) {
            preferences.edit().putString(KEY_PIN, hash(pin)).apply();
            unlocked = true;
        }

        /** True for the stored PIN, which also lets the user in. */
        public boolean checkPasscode(String pin) {
            boolean right = hash(pin).equals(preferences.getString(KEY_PIN, null));
            if (right)
                unlocked = true;
            return right;
        }

        public void disableAndRemoveConfiguration() { preferences.edit().remove(KEY_PIN).apply(); }

        private static String hash(String pin) {
            try {
                return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8))).toString(16);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public void onActivityStarted(Activity activity) { started++; }

        @Override public void onActivityStopped(Activity activity) {
            // The last visible activity of the app is gone (a rotation does not count).
            if (--started == 0 && !activity.isChangingConfigurations())
                unlocked = false;
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
