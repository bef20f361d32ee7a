/*
 * Robolectric tests of the check-in screen ScanActivity and its scanner screen. setUp marks the
 * app configured and selects program 7, with room for 10, under the event title "Fest". It saves
 * guest 1 (code A1, with company and first extra field), registered but not present, and guest 2
 * (code B2) with no registration. scan() types a code and presses Enter, returning the message
 * line, and gp() loads a guest's registration for program 7. Each test sets Settings flags before
 * open() builds the activity, then checks messages, stored registration flags, icons, toasts,
 * vibration, tones and started activities.
 */
package de.ixralio.checkin.programcheckin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonParser;
import com.journeyapps.barcodescanner.CaptureActivity;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;
import de.ixralio.checkin.programcheckin.model.Program;
import de.ixralio.checkin.programcheckin.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private Settings s;
    private Guest anna;
    /**
     * Holds the activity last built by open(), which the helpers read from.
     */
    private ScanActivity a;

    @Before
    public void setUp() {
        s = new Settings(RuntimeEnvironment.getApplication());
        s.setConfigured(true);
        s.setProgram(7);
        s.setEventTitle("Fest");
        // Gson's lenient parsing accepts the unquoted keys and single-quoted strings used here.
        new Program(JsonParser.parseString("{pid:7,cid:1,name:'Talk',max:10}").getAsJsonObject()).save();
        anna = guest("{gid:1,gbc:'A1',pfn:'Anna',pln:'Berg',pco:'ACME',g01:'VIP'}");
        guest("{gid:2,gbc:'B2',pfn:'Carl',pln:'Dorn'}");
        GuestProgram gp = new GuestProgram();
        gp.setGid(1);
        gp.setPid(7);
        // The registration keeps its defaults: not present and not queued for upload.
        gp.save();
    }

    private static Guest guest(String json) {
        Guest g = new Guest(JsonParser.parseString(json).getAsJsonObject());
        g.save();
        return g;
    }

    private void open(Intent intent) {
        a = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String scan(String code) {
        ((TextView) a.findViewById(R.id.code)).setText(code);
        // Sends a full Enter press, down then up, after the code text is set.
        a.findViewById(R.id.code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.findViewById(R.id.code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return text(R.id.message);
    }

    private static GuestProgram gp(long gid) {
        // Returns null when the guest has no registration for program 7.
        return GuestProgram.getById(gid, 7);
    }

    private int icon() {
        return shadowOf(((android.widget.ImageView) a.findViewById(R.id.gst)).getDrawable()).getCreatedFromResId();
    }

    private Vibrator vibrator() {
        return (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void typedCodeChecksIn() {
        // Toasts are turned on only here, so the message is also expected as a toast.
        s.setToast(true);
        open(null);
        assertEquals("Fest", text(R.id.event_title));
        assertEquals("Anna Berg checked in", scan("A1"));
        GuestProgram gp = gp(1);
        // A check-in marks the guest present and queued for upload, and not yet transferred.
        assertTrue(gp.getPresent() && gp.getUpload() && !gp.getTransfered());
        assertEquals("Anna Berg checked in", ShadowToast.getTextOfLatestToast());
        // A successful check-in vibrates for 150 ms.
        assertEquals(150, shadowOf(vibrator()).getMilliseconds());
        assertEquals("Anna Berg", text(R.id.name));
        assertTrue(text(R.id.ts).startsWith("Check-in: "));
        // Worked status: 1 registration of 10, now 1 present, 10 - 1 = 9 free.
        assertEquals("1 of 10 registered, 1 present, 9 free", text(R.id.program_status));
        // The code field is cleared for the next scan.
        assertEquals("", text(R.id.code));
    }

    @Test
    public void scannerResultChecksIn() {
        open(null);
        a.findViewById(R.id.scan).performClick();
        // Without camera permission, the scan button first requests it with code 815.
        assertEquals(815, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission through the callback starts the scanner for a result.
        a.onRequestPermissionsResult(815, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), started.getComponent().getClassName());
        // The scanner's SCAN_RESULT "A1" checks guest 1 in as a typed code would.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A1"));
        assertTrue(gp(1).getPresent());

        // With the flash option off, the library's plain CaptureActivity is started instead.
        s.setScanviewFlash(false);
        a.findViewById(R.id.scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundScannerAndCompactModeSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        s.setSound(true);
        s.setCompactMode(true);
        open(null);
        // With permission granted and the open-scanner setting untouched, opening the screen
        // starts the scanner at once.
        assertEquals(CustomScannerActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(View.GONE, a.findViewById(R.id.program_status).getVisibility());
        scan("A1");
        // One tone is played for the A1 check-in with sound on.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        s.setSound(false);
        s.setCompactMode(false);
        s.setOpenBarcodescanner(false);
        open(null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, a.findViewById(R.id.program_status).getVisibility());
        scan("B2");
        // The count stays at 1, so no tone is played with sound off.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Opened with a guest from the guest list, the page does not start the scanner.
        s.setOpenBarcodescanner(true);
        open(new Intent().putExtra("guest", anna));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void guestExtraShownWithoutCheckin() {
        s.setShowExtra1(true);
        open(new Intent().putExtra("guest", anna));
        // The panel shows the guest without a check-in; the first extra field shows because it is
        // enabled, the second stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.guest).getVisibility());
        assertEquals("Anna Berg", text(R.id.name));
        assertEquals("ACME", text(R.id.pco));
        assertEquals("VIP", text(R.id.g01));
        assertEquals(View.GONE, a.findViewById(R.id.g02).getVisibility());
        assertFalse(gp(1).getPresent());

        assertEquals("Check in", text(R.id.checkin));
        // The "Check in" button checks the guest in and queues the upload.
        a.findViewById(R.id.checkin).performClick();
        assertTrue(gp(1).getPresent() && gp(1).getUpload());
    }

    @Test
    public void searchSuggestionShowsGuest() {
        open(null);
        // The options menu is built by hand; the debug scan entry is hidden while debug is off.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menuDebugScan).isVisible());
        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        // "Dor" matches only guest 2's last name, so suggestion 0 is that guest.
        searchView.setQuery("Dor", false);
        SearchView.SearchAutoComplete field = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Carl Dorn", text(R.id.name));
        // Choosing a suggestion only shows the guest and creates no registration.
        assertNull(gp(2));
    }

    @Test
    public void notConfiguredStartsSync() {
        s.setConfigured(false);
        a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // An unconfigured app starts sync and finishes the scan screen.
        assertEquals(SyncActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuAndStatusStartActivities() {
        s.setDebug(true);
        s.setTapProgramToChange(true);
        open(null);
        // Menu ids and the activity classes they must start pair up by index.
        int[] ids = {R.id.menuProgram, R.id.menuGuestList, R.id.menuSync, R.id.menuSettings};
        Class<?>[] classes = {ProgramActivity.class, GuestListActivity.class, SyncActivity.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.onOptionsItemSelected(new RoboMenuItem(ids[i]));
            assertEquals(classes[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // With tap-to-change on, tapping the status line opens the program screen.
        a.findViewById(R.id.program_status).performClick();
        assertEquals(ProgramActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        s.setNoProgramWarning(false);
        // With debug on and the warning off, the debug scan must leave exactly one registration
        // present.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menuDebugScan));
        assertEquals(1, GuestProgram.count(GuestProgram.class, "present = 1", null));
    }

    @Test
    public void noProgramAndNotFound() {
        s.setVibrate(false);
        s.setProgram(0);
        open(null);
        // With program 0 selected, a scan reports that no program is selected and changes nothing.
        assertEquals("No program selected", scan("A1"));
        assertFalse(gp(1).getPresent());
        s.setProgram(7);
        // An unknown code is echoed in the message unless the hide-code setting is on.
        assertEquals("Guest not found: ZZ", scan("ZZ"));
        s.setDontShowCodeWhenNotFound(true);
        assertEquals("Guest not found", scan("ZZ"));
        assertEquals(View.GONE, a.findViewById(R.id.guest).getVisibility());
        // None of these errors shows a toast, and with vibration turned off none vibrates.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void notRegistered() {
        open(null);
        // While the warning is on, an unregistered guest is refused with the deny icon and no
        // registration is made.
        assertEquals("Carl Dorn is not registered for this program", scan("B2"));
        assertNull(gp(2));
        assertEquals(R.mipmap.icon_flat_512_deny, icon());
        s.setNoProgramWarning(false);
        // With the warning off, the same scan checks in, creates a registration marked for upload
        // and shows the allow icon.
        assertEquals("Carl Dorn checked in", scan("B2"));
        assertEquals(R.mipmap.icon_flat_512_allow, icon());
        assertTrue(gp(2).getPresent() && gp(2).getUpload());
    }

    @Test
    public void present() {
        // Guest 1 starts present, already transferred, with timestamp 1.
        GuestProgram gp = gp(1);
        gp.setPresent(true);
        gp.setTimestamp(1);
        gp.setTransfered(true);
        gp.save();
        s.setNoDoubleCheckin(true);
        open(null);
        // With double check-in forbidden, the scan is refused and the timestamp stays 1.
        assertEquals("Anna Berg is already checked in", scan("A1"));
        assertEquals(1, gp(1).getTimestamp());
        s.setNoDoubleCheckin(false);
        assertEquals("Anna Berg checked in", scan("A1"));
        // Allowed again, a repeat check-in renews the timestamp, queues an upload and clears the
        // transferred flag.
        assertTrue(gp(1).getTimestamp() > 1 && gp(1).getUpload() && !gp(1).getTransfered());
        s.setCheckout(true);
        // With checkout on, scanning a present guest checks them out.
        assertEquals("Anna Berg checked out", scan("A1"));
        assertFalse(gp(1).getPresent());
    }

    @Test
    public void checkinOnScanOff() {
        s.setCheckinOnScan(false);
        open(null);
        // With check-in on scan off, the scan only shows the guest, with the confirmed icon and
        // the check-in button offered.
        assertEquals("Anna Berg is not checked in", scan("A1"));
        assertFalse(gp(1).getPresent());
        assertEquals(R.mipmap.icon_flat_512_confirmed, icon());
        assertEquals(View.VISIBLE, a.findViewById(R.id.checkin).getVisibility());
    }

    @Test
    public void scannerFlashButton() {
        // With flash always on, the scanner's button starts labelled "Flash off" and one click
        // switches it to "Flash on".
        s.setScanviewFlashAlwaysOn(true);
        CustomScannerActivity c = Robolectric.buildActivity(CustomScannerActivity.class).setup().get();
        TextView flash = c.findViewById(R.id.switch_flashlight);
        assertEquals("Flash off", flash.getText().toString());
        flash.performClick();
        assertEquals("Flash on", flash.getText().toString());
    }
}
