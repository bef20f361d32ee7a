package de.ixralio.checkin.programcheckin.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.omadahealth.lollipin.lib.PinCompatActivity;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.jallaza.pinlockview.PinLockListener;
import com.jallaza.pinlockview.PinLockView;

import de.ixralio.checkin.programcheckin.R;

/**
 * The app's PIN screen, and its lock screen. The extra "type" says what it does: 0 asks for a new
 * PIN twice and sets it, 1 asks for the PIN and removes it, and the unlock type (from
 * PinCompatActivity) lets the user in with the PIN. RESULT_OK is set only when that succeeds.
 */
public class PinCodeActivity extends PinCompatActivity {

    private static final int PIN_LENGTH = 4;

    private int type;
    private String firstPin;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        type = getIntent().getIntExtra(LockManager.AppLock.EXTRA_TYPE, LockManager.AppLock.UNLOCK_PIN);
        title = findViewById(R.id.pin_code_title);
        title.setText(type == LockManager.AppLock.ENABLE_PINLOCK ? R.string.pin_code_new : R.string.pin_code_enter);

        final PinLockView pinLockView = findViewById(R.id.pin_lock_view);
        pinLockView.attachIndicatorDots(findViewById(R.id.indicator_dots));
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        pinLockView.setPinLength(PIN_LENGTH);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public Boolean onComplete(String pin) {
                return onPin(pin);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
    }

    private boolean onPin(String pin) {
        LockManager.AppLock appLock = LockManager.getInstance().getAppLock();

        if (type == LockManager.AppLock.ENABLE_PINLOCK) {
            // The first entry is asked again; a different second entry starts over.
            if (firstPin == null) {
                firstPin = pin;
                title.setText(R.string.pin_code_confirm);
                return true;
            }
            if (!firstPin.equals(pin)) {
                firstPin = null;
                title.setText(R.string.pin_code_mismatch);
                return false;
            }
            appLock.setPasscode(pin);
        } else if (!appLock.checkPasscode(pin)) {
            title.setText(R.string.pin_code_wrong);
            return false;
        } else if (type == LockManager.AppLock.DISABLE_PINLOCK) {
            appLock.disableAndRemoveConfiguration();
        }

        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Going back from the lock screen would show the locked app, so the app goes to the
        // background instead.
        if (type == LockManager.AppLock.UNLOCK_PIN) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
