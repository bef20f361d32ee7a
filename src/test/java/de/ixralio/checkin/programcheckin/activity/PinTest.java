/*
 * Robolectric tests of the PIN features: the code dialog guarding settings, setting a PIN through
 * PinCodeActivity, the lock screen started when a screen comes to the front, and removal by a type
 * 1 request or a data reset. enter() types digits on any keypad under a root view, pin() starts
 * PinCodeActivity with an intent and types into it, and front() builds a settings screen, returns
 * the activity it started, if any, and then pauses and stops it. Results are read from finishing
 * state and result code, started intents and Settings.
 */
package de.ixralio.checkin.programcheckin.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.omadahealth.lollipin.lib.managers.LockManager;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the keys of the PinLockView under root. */
    public static void enter(View root, String digits) {
        // Idles first so the keypad's keys exist, and again afterwards so work posted by the last
        // key press has run.
        idle();
        ViewGroup keypad = root.findViewById(R.id.pin_lock_view);
        // For each digit, clicks every keypad child whose text equals it; the cast expects every
        // child to be a TextView.
        for (char c : digits.toCharArray())
            for (int i = 0; i < keypad.getChildCount(); i++)
                if (((TextView) keypad.getChildAt(i)).getText().toString().equals(String.valueOf(c)))
                    keypad.getChildAt(i).performClick();
        idle();
    }

    private static ActivityController<PinCodeActivity> pin(Intent intent, String digits) {
        ActivityController<PinCodeActivity> c = Robolectric.buildActivity(PinCodeActivity.class, intent).setup();
        enter(c.get().getWindow().getDecorView(), digits);
        return c;
    }

    private static boolean ok(Activity a) {
        // Passes only when the screen is finishing with RESULT_OK.
        return a.isFinishing() && shadowOf(a).getResultCode() == RESULT_OK;
    }

    /** Brings a settings screen to the front and returns the lock screen it opened, if any. */
    private static Intent front() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        // Stopping the settings screen leaves it in the background, so later front() calls start
        // from the same state.
        c.pause().stop();
        return next;
    }

    @Test
    public void passwordDialogRunsGuardedActionOnlyForTheCode() {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.onOptionsItemSelected(new RoboMenuItem(R.id.menuSettings));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        // The dialog's keypad has 12 keys.
        assertEquals(12, ((ViewGroup) dialog.findViewById(R.id.pin_lock_view)).getChildCount());
        // This code opens settings and closes the dialog.
        enter(dialog.getWindow().getDecorView(), "102004");
        assertEquals(SettingsActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        sync.onOptionsItemSelected(new RoboMenuItem(R.id.menuSettings));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A different code also closes the dialog but starts nothing.
        enter(dialog.getWindow().getDecorView(), "102005");
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(sync).getNextStartedActivity());
    }

    @Test
    public void pinIsSetAskedOnFrontAndRemoved() {
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class).setup();
        sc.get().findViewById(R.id.enablePincode).performClick();
        Intent set = shadowOf(sc.get()).getNextStartedActivity();
        // Type 0 asks PinCodeActivity to set a new PIN.
        assertEquals(0, set.getIntExtra("type", -1));
        // A second entry that differs starts over.
        ActivityController<PinCodeActivity> pc = pin(set, "123498761234");
        assertFalse(pc.get().isFinishing());
        enter(pc.get().getWindow().getDecorView(), "1234");
        assertTrue(ok(pc.get()));
        // Delivering the result back to settings is what stores the PIN as enabled.
        shadowOf(sc.get()).receiveResult(set, RESULT_OK, null);
        assertTrue(new Settings(RuntimeEnvironment.getApplication()).getEnablePinCode());
        pc.pause().stop();
        sc.pause().stop();

        // Back in front: the lock screen, which a wrong PIN or back does not pass.
        Intent lock = front();
        assertEquals(PinCodeActivity.class.getName(), lock.getComponent().getClassName());
        // A wrong PIN starts nothing, and back must not leave the lock screen.
        ActivityController<PinCodeActivity> uc = pin(lock, "4321");
        assertNull(shadowOf(uc.get()).getNextStartedActivity());
        uc.get().onBackPressed();
        assertFalse(uc.get().isFinishing());
        enter(uc.get().getWindow().getDecorView(), "1234");
        assertTrue(ok(uc.get()));
        // Moving between the app's screens asks no more.
        assertNull(front());
        uc.pause().stop();

        // Type 1 needs the current PIN, rejecting 4321; after the right one, front() starts no
        // lock screen.
        ActivityController<PinCodeActivity> rc = pin(new Intent().putExtra("type", 1), "4321");
        assertFalse(ok(rc.get()));
        enter(rc.get().getWindow().getDecorView(), "1234");
        assertTrue(ok(rc.get()));
        rc.pause().stop();
        assertNull(front());
    }

    @Test
    public void resetDataRemovesPin() {
        // Sets a passcode straight on the library's app lock and the enabled flag, as a finished
        // PIN setup would leave them.
        LockManager.getInstance().getAppLock().setPasscode("1234");
        new Settings(RuntimeEnvironment.getApplication()).setEnablePinCode(true);
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class).setup();
        sc.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuReset));
        // Confirms the reset dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        CompoundButton enable = sc.get().findViewById(R.id.enablePincode);
        // Reset must clear both the stored flag and the switch, while the switch stays enabled for
        // setting a new PIN.
        assertFalse(new Settings(RuntimeEnvironment.getApplication()).getEnablePinCode() || enable.isChecked());
        assertTrue(enable.isEnabled());
        sc.pause().stop();
        assertNull(front());
    }
}
