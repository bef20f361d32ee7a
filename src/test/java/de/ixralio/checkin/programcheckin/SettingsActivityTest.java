/*
 * Drives SettingsActivity through one ActivityController per test; JUnit makes a new instance per
 * test, so each test gets a fresh screen. s() builds a Settings over the application context on
 * every call to read what the screen stored. Switch clicks are checked against Settings at once,
 * without menuSave. The tests cover each switch found by reflection, the rule between flash and
 * external scanner, the hidden debug toggle, the menu actions, reset, the database and time-zone
 * texts, and keep-screen-on.
 */
package de.ixralio.checkin.programcheckin;

import static org.junit.Assert.*;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import de.ixralio.checkin.programcheckin.activity.*;
import de.ixralio.checkin.programcheckin.model.*;
import de.ixralio.checkin.programcheckin.util.*;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class);

    private SettingsActivity open() { return c.setup().get(); }

    /**
     * Built anew on each call over the application context.
     */
    private static Settings s() { return new Settings(RuntimeEnvironment.getApplication()); }

    private void click(int id) { c.get().findViewById(id).performClick(); }

    private boolean checked(int id) { return ((CompoundButton) c.get().findViewById(id)).isChecked(); }

    private String text(int id) { return ((TextView) c.get().findViewById(id)).getText().toString(); }

    /**
     * Calls the handler directly with a fake item, without an inflated menu.
     */
    private void menu(int id) { c.get().onOptionsItemSelected(new RoboMenuItem(id)); }

    /** Each switch id, with its Settings getter where that is not "get" + the id without "_" (any case). */
    @Test
    public void everySwitchShowsAndStoresItsValue() throws Exception {
        open();
        // Each entry is a view id, or "id:suffix" where the getter name is not simply "get" plus
        // the id.
        for (String ids : ("vibrate beep sound keepon toast reverse reverse_iso14443 reverse_iso15693 external_scanner "
                + "scanview_flash scanview_flash_always_on open_barcodescanner frontpage searchCompany "
                + "title_honor:ShowTitleHonor hide_program:CompactMode tap_program_to_change extra1:ShowExtra1 "
                + "extra2:ShowExtra2 extra3:ShowExtra3 extra4:ShowExtra4 extra5:ShowExtra5 dont_show_code_when_not_found "
                + "show_bottom_navigation showKeyboardInBottombar allow_add_guest_to_program checkin_on_scan "
                + "no_program_warning no_double_checkin checkout live_mode scanUnknownPersons retry_load_program "
                + "scanner_status:ShowScannerStatus disable_pincode_in_debugmode").split(" ")) {
            // Appending ":" and the id without underscores gives a default suffix: "keepon"
            // becomes ["keepon","keepon"], and "reverse_iso14443" gives "reverseiso14443". For
            // "title_honor:ShowTitleHonor", p[1] is "ShowTitleHonor" and the extra part is
            // ignored.
            String[] p = (ids + ":" + ids.replace("_", "")).split(":");
            // Finds the view id by its resource name; an unknown name gives 0.
            int id = c.get().getResources().getIdentifier(p[0], "id", c.get().getPackageName());
            Method getter = null;
            // Matches ignoring case; if nothing matches, getter stays null and invoke fails this
            // entry with a NullPointerException.
            for (Method m : Settings.class.getMethods()) if (m.getName().equalsIgnoreCase("get" + p[1])) getter = m;
            // The message names the switch: first the shown state must equal the stored one.
            assertEquals(p[0], getter.invoke(s()), checked(id));
            click(id);
            // After one click, the stored value follows the new state.
            assertEquals(p[0], checked(id), getter.invoke(s()));
        }
    }

    @Test
    public void flashAndExternalScannerExcludeEachOther() {
        open();
        click(R.id.scanview_flash_always_on);
        click(R.id.external_scanner);
        // Turning the external scanner on clears both flash switches.
        assertTrue(s().getExternalScanner() && !checked(R.id.scanview_flash));
        assertFalse(s().getScanviewFlash() || s().getScanviewFlashAlwaysOn());
        click(R.id.scanview_flash);
        // Turning flash on clears the external scanner.
        assertFalse(s().getExternalScanner() || checked(R.id.external_scanner));
        click(R.id.external_scanner);
        click(R.id.scanview_flash_always_on);
        // Flash always-on clears it as well.
        assertFalse(s().getExternalScanner());
    }

    @Test
    public void tenTapsOnTheHeaderToggleDebugAndTheSnackbarTogglesBack() {
        open();
        // Nine taps are not enough.
        for (int i = 0; i < 9; i++) click(R.id.header_general);
        assertFalse(s().getDebug());
        assertEquals(View.GONE, c.get().findViewById(R.id.debug_off).getVisibility());
        click(R.id.header_general);
        // The tenth turns debug on and shows the database info; "Guest: 0" holds because no guests
        // were saved.
        assertTrue(s().getDebug() && checked(R.id.debug_off) && text(R.id.database_info).contains("Guest: 0"));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.debug_off).getVisibility());
        // Gives the snackbar time to appear before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Debug mode on", text(com.google.android.material.R.id.snackbar_text));
        click(com.google.android.material.R.id.snackbar_action);
        // The snackbar action turns debug off again.
        assertFalse(s().getDebug() || checked(R.id.debug_off));
    }

    @Test
    public void menuMailAndSetAsLauncher() {
        open();
        menu(R.id.menuEmail);
        assertEquals(MailActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.menuSetAsLauncher);
        // The home intent is looked for among activities started through the application.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
        // Afterwards, FakeLauncherActivity's enabled state is back at DEFAULT.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, c.get().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(c.get(), FakeLauncherActivity.class)));
    }

    @Test
    public void resetSettingsThenSaveLeavesTheDefaults() {
        // Stored before opening, so the screen starts from values other than the defaults.
        s().setKeepOn(true);
        s().setUrl("http://127.0.0.1:1/");
        open();
        // This toggle is written at once, and reset must undo it too.
        click(R.id.vibrate);
        menu(R.id.menuResetSettings);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu(R.id.menuSave);
        assertTrue(c.get().isFinishing() && s().getVibrate() && !s().getKeepOn() && !s().isConfigured());
        // Reset restores the default URL.
        assertEquals("https://api.scanpoint.example", s().getUrl());
    }

    @Test
    public void databaseAndTimezoneInfo() {
        new Category().save();
        new Program().save();
        new Program().save();
        for (int i = 0; i < 2; i++) {
            GuestProgram gp = new GuestProgram();
            // One row waits for upload and the other is transferred, giving "To upload: 1" and
            // "Transferred: 1".
            gp.setUpload(i == 0);
            gp.setTransfered(i == 1);
            gp.save();
        }
        open();
        String info = text(R.id.database_info), tz = text(R.id.timezone_info);
        // Each expected line ends in a newline, so "Program: 2" cannot match a longer number.
        for (String line : new String[]{"Category: 1", "Program: 2", "Guest: 0", "GuestProgram: 2", "To upload: 1", "Transferred: 1"})
            assertTrue(info, info.contains(line + "\n"));
        assertTrue(tz, tz.contains("Time zone: " + DateTimeHelper.getTimeZone() + "\nUTC: ")
                && tz.endsWith("Offset: " + DateTimeHelper.getOffsetMinutesAsString() + " min"));
    }

    @Test
    public void keepScreenOnFollowsTheSettingOnResume() {
        open();
        // The first click turns keep-on on and the flag is expected; the second turns it off and
        // expects 0.
        for (int flag : new int[]{FLAG_KEEP_SCREEN_ON, 0}) {
            click(R.id.keepon);
            // The window flag is checked after a pause and resume, since the setting is applied on
            // resume.
            c.pause().resume();
            assertEquals(flag, c.get().getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        }
    }
}
