/*
 * Runs SyncActivity under Robolectric against a local EventServer that serves a JSON file. A new
 * server is started before each test on a free port and stopped after it. ANDROID_ID is set to
 * "dev42", which the about dialog shows. open() builds the screen and points its URL field at the
 * server. sync() clicks the button and then waits, because syncing runs off the main thread and
 * the button stays disabled until it ends. registration() creates or updates one guest-program
 * row, and the tests read back models, counts and Settings to check each path. The paths covered
 * are picking an event, switching away from an event the server no longer has, uploading changed
 * rows, bad or unreachable URLs, config codes with the PIN-locked URL field, reset, and the about
 * dialog.
 */
package de.ixralio.checkin.programcheckin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings.Secure;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.ixralio.checkin.programcheckin.activity.PinTest;
import de.ixralio.checkin.programcheckin.activity.ScanActivity;
import de.ixralio.checkin.programcheckin.activity.SyncActivity;
import de.ixralio.checkin.programcheckin.model.Category;
import de.ixralio.checkin.programcheckin.model.Event;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;
import de.ixralio.checkin.programcheckin.model.Program;
import de.ixralio.checkin.programcheckin.util.Settings;
import eventserver.EventServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    private static final String EVENTS = "stubs/eventserver/events.json";
    private EventServer server;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        // The about dialog test expects this exact id.
        Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, "dev42");
        settings = new Settings(RuntimeEnvironment.getApplication());
        server = start(EVENTS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static EventServer start(String path) throws Exception {
        // Port 0 lets the system choose a free port; getPort reports the real one.
        EventServer s = new EventServer(0, path);
        s.start();
        return s;
    }

    private SyncActivity open() {
        SyncActivity a = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // Set after setup, so it replaces any URL the screen loaded.
        url(a).setText("http://127.0.0.1:" + server.getPort() + "/");
        return a;
    }

    private static EditText url(Activity a) {
        return a.findViewById(R.id.url);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sync(SyncActivity a) throws Exception {
        a.findViewById(R.id.sync).performClick();
        waitSync(a);
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 seconds), and idles the main looper each round
     * so results posted back are handled. A timeout is not reported here; the assertions that
     * follow fail instead.
     */
    private static void waitSync(SyncActivity a) throws Exception {
        idle();
        for (int i = 0; i < 500 && !a.findViewById(R.id.sync).isEnabled(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String snackbar(Activity a) {
        // The snackbar of an earlier test is animated out before this one shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static GuestProgram registration(long gid, long pid, boolean present, boolean upload) {
        // Reuses the stored row for the same gid and pid, so a second call updates it instead of
        // adding a duplicate.
        GuestProgram gp = GuestProgram.getById(gid, pid);
        gp = gp != null ? gp : new GuestProgram();
        gp.setGid(gid);
        gp.setPid(pid);
        gp.setPresent(present);
        gp.setUpload(upload);
        gp.save();
        return gp;
    }

    @Test
    public void syncsEventPickedFromList() throws Exception {
        SyncActivity a = open();
        sync(a);
        ShadowAlertDialog list = shadowOf(dialog());
        // The server offers two events; row 1 is labelled with its name and date.
        assertEquals(2, list.getItems().length);
        assertEquals("Generated: Summer Academy (2027-06-15)", list.getItems()[1].toString());
        // Picking the row starts the real sync, so the test waits again.
        list.clickOnItem(1);
        waitSync(a);

        assertEquals(3, Guest.count(Guest.class));
        assertEquals(1, Category.count(Category.class));
        assertEquals(2, Program.count(Program.class));
        assertEquals(3, GuestProgram.count(GuestProgram.class));
        assertEquals("TU Graz", Guest.getGuestByCode("SA-0203").getPco());
        assertEquals(1813066200L, Program.getProgramById(42).getEnd());
        assertEquals(9, ((ProgressBar) a.findViewById(R.id.progress)).getProgress());
        // A finished sync stores the event and its time zone, marks the app configured and cached,
        // then closes and opens ScanActivity.
        assertTrue(settings.isConfigured());
        assertEquals(2, settings.getEventId());
        assertEquals("Summer Academy", settings.getEventTitle());
        assertEquals("Europe/Vienna", settings.getTimezone());
        assertTrue(settings.getCached());
        assertTrue(a.isFinishing());
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsavedEventFromTheServerPassesThroughAParcel() {
        Parcel p = Parcel.obtain();
        // Built straight from server JSON and never saved, so its id is null.
        new Event(JsonParser.parseString("{\"eid\": 2, \"name\": \"Summer Academy\"}").getAsJsonObject()).writeToParcel(p, 0);
        // The read must start at the beginning of the written data.
        p.setDataPosition(0);
        Event e = Event.CREATOR.createFromParcel(p);
        // The id stays null through the parcel while eid and name survive.
        assertTrue(e.getId() == null && e.getEid() == 2 && "Summer Academy".equals(e.getName()));
        p.recycle();
    }

    @Test
    public void wrongEventDialogCountsUnsyncedRowsAndDeleteSyncsServerEvent() throws Exception {
        server.stop();
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(EVENTS))).getAsJsonObject();
        // The server is restarted with the events list minus its second entry, so the stored event
        // 2 no longer exists on it.
        data.getAsJsonArray("events").remove(1);
        Path one = Files.createTempFile("event", ".json");
        one.toFile().deleteOnExit();
        Files.writeString(one, data.toString());
        server = start(one.toString());
        settings.setEventId(2);
        settings.setEventTitle("Summer Academy");
        // One row marked for upload, which the dialog reports as one unsynced item.
        registration(201, 41, true, true);

        SyncActivity a = open();
        sync(a);
        assertEquals(a.getString(R.string.error_wrong_event), snackbar(a));
        assertEquals(a.getString(R.string.wrong_event_title, "Summer Academy") + "\n\n"
                + a.getString(R.string.wrong_event_unsynced_items, 1), shadowOf(dialog()).getMessage().toString());
        // Nothing changes until the user confirms.
        assertEquals(2, settings.getEventId());

        // Confirming clears the local data and syncs the server's remaining event, 1.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitSync(a);
        assertEquals(1, settings.getEventId());
        assertEquals("Winter Conference", settings.getEventTitle());
        assertEquals(4, Guest.count(Guest.class));
        assertEquals(5, GuestProgram.count(GuestProgram.class));
        // The unsynced row of the old event is gone.
        assertNull(GuestProgram.getById(201, 41));
    }

    @Test
    public void changedRegistrationsReachServerAndComeBackCleared() throws Exception {
        settings.setEventId(1);
        // The first sync fills the database for event 1 before rows are changed.
        sync(open());
        // Both rows are marked present and for upload before the second sync.
        registration(102, 22, true, true);
        registration(104, 21, true, true);
        sync(open());
        GuestProgram changed = GuestProgram.getById(102, 22);
        assertTrue(changed.getPresent());
        // After the second sync, the upload mark is cleared.
        assertFalse(changed.getUpload());
        assertEquals(6, GuestProgram.count(GuestProgram.class));
        assertFalse(GuestProgram.getById(104, 21).getUpload());

        // force sync (debug) sends a present row that was not marked for upload
        settings.setDebug(true);
        // Present but not marked for upload, so only a forced sync sends it.
        registration(103, 21, true, false);
        SyncActivity a = open();
        // The force-sync menu item shows only with debug on.
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menuForceSync).isVisible());
        shadowOf(a).clickMenuItem(R.id.menuForceSync);
        waitSync(a);
        assertTrue(GuestProgram.getById(103, 21).getPresent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void invalidUrlAndUnreachableServerShowErrors() throws Exception {
        SyncActivity a = open();
        url(a).setText("no server");
        sync(a);
        // An invalid URL sets an error on the field and sends nothing.
        assertEquals(a.getString(R.string.error_invalid_url), url(a).getError().toString());

        server.stop();
        url(a).setText("http://127.0.0.1:" + server.getPort() + "/");
        // The stopped server's port refuses the connection.
        sync(a);
        assertEquals(a.getString(R.string.connection_error), snackbar(a));
        assertFalse(settings.isConfigured());
        // A failed sync leaves the app unconfigured and opens no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void scan(SyncActivity a, String content) {
        shadowOf(a).clickMenuItem(R.id.menuScan);
        // The scan menu starts an activity for a result; the test answers it with a SCAN_RESULT
        // extra.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
        idle();
    }

    @Test
    public void configCodeFillsLockedUrlAndMenuUnlocksIt() {
        // Granted up front, so the scan starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SyncActivity a = open();
        // The URL field starts locked.
        assertFalse(url(a).isEnabled());
        // A JSON config code puts its "u" value into the field.
        scan(a, "{\"u\": \"https://events.example/sync/\"}");
        assertEquals("https://events.example/sync/", url(a).getText().toString());
        // A plain http URL is taken as is.
        scan(a, "http://127.0.0.1:9/");
        assertEquals("http://127.0.0.1:9/", url(a).getText().toString());
        scan(a, "WC-0101");
        // Any other text leaves the URL unchanged and shows a snackbar.
        assertEquals("http://127.0.0.1:9/", url(a).getText().toString());
        assertEquals(a.getString(R.string.invalid_config_code), snackbar(a));

        shadowOf(a).clickMenuItem(R.id.menuUrl);
        // "102005" is rejected and the field stays locked; "102004" unlocks it.
        PinTest.enter(dialog().getWindow().getDecorView(), "102005");
        assertFalse(url(a).isEnabled());
        shadowOf(a).clickMenuItem(R.id.menuUrl);
        PinTest.enter(dialog().getWindow().getDecorView(), "102004");
        assertTrue(url(a).isEnabled());
    }

    @Test
    public void resetClearsDataBehindPasswordDialog() {
        registration(101, 21, true, false);
        new Guest().save();
        new Program().save();
        new Category().save();
        settings.setEventId(1);
        settings.setEventTitle("Winter Conference");
        settings.setConfigured(true);
        SyncActivity a = open();
        shadowOf(a).clickMenuItem(R.id.menuReset);
        assertEquals(a.getString(R.string.menuReset), shadowOf(dialog()).getTitle().toString());
        // Dismissing the dialog deletes nothing.
        dialog().dismiss();
        assertEquals(1, Guest.count(Guest.class));

        settings.setDebug(true);
        shadowOf(a).clickMenuItem(R.id.menuReset);
        // With debug on, confirming is enough here.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Guest.count(Guest.class) + Program.count(Program.class)
                + Category.count(Category.class) + GuestProgram.count(GuestProgram.class));
        assertEquals(0, settings.getEventId());
        assertNull(settings.getEventTitle());
        assertFalse(settings.isConfigured());
        // Reset also clears the event, the configured flag and debug mode.
        assertFalse(settings.getDebug());
    }

    @Test
    public void aboutShowsVersionDeviceIdAndQrCode() {
        SyncActivity a = open();
        shadowOf(a).clickMenuItem(R.id.menuInfo);
        // The message gives version name and code, then the device id after a blank line.
        assertEquals("Version 1.0 (1)\n\nDevice ID: dev42", shadowOf(dialog()).getMessage().toString());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.qr_code).getVisibility());
    }
}
