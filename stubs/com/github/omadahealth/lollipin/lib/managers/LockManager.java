package com.github.omadahealth.lollipin.lib.managers;

import android.app.Activity;
import android.content.Context;

public class LockManager {
    private static final LockManager instance = new LockManager();
    public static LockManager getInstance() { return instance; }
    public void enableAppLock(Context context, Class<? extends Activity> activityClass) {}
    public AppLock getAppLock() { return new AppLock(); }
    public static class AppLock { public void disableAndRemoveConfiguration() {} }
}
