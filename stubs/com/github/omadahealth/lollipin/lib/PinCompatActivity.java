// Stand-in for the lollipin library (com.github.omadahealth.lollipin), written from the app's
// callers: the base activity that asks for the app's PIN.
package com.github.omadahealth.lollipin.lib;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.github.omadahealth.lollipin.lib.managers.LockManager;

/**
 * While the app lock holds a PIN that was not entered since the app came to the front (it
 * started, or came back from the background), a resumed activity opens the lock screen on top of
 * itself. The lock screen itself is never sent there.
 */
public class PinCompatActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        LockManager.AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock.isLocked() && !appLock.getActivityClass().isInstance(this)) {
            startActivity(new Intent(this, appLock.getActivityClass())
                    .putExtra(LockManager.AppLock.EXTRA_TYPE, LockManager.AppLock.UNLOCK_PIN));
        }
    }
}
