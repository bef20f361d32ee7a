/*
 * Tests two things: the crash handler that ProgramActivity installs, and ZipUtils'
 * password-protected archives. The first test installs a recording handler before any activity
 * exists. That lets it check that the app's handler passes each exception on, and the @After
 * method puts the runner's handler back. The zip test writes two files into a temporary folder,
 * which JUnit deletes afterwards. It checks them through zip4j in both directions: the right
 * password extracts them, a wrong one fails.
 */
package de.ixralio.checkin.programcheckin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import de.ixralio.checkin.programcheckin.activity.ProgramActivity;
import de.ixralio.checkin.programcheckin.util.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Pattern;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CrashLogAndZipTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when JUnit builds the test instance, before the test body replaces it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() { Thread.setDefaultUncaughtExceptionHandler(original); }

    @Test
    public void anUncaughtExceptionIsAppendedToTheCrashLogWithThePermissionElseItIsAskedFor() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // Records each exception the app's handler forwards, so the final check can count them.
        Thread.setDefaultUncaughtExceptionHandler((t, x) -> passedOn.add(x));
        // A second screen does not chain a second log entry onto the first one's handler.
        Robolectric.buildActivity(ProgramActivity.class).setup();
        // The handler read next is the one left after both screens were set up.
        Activity a = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        File log = CrashlogDebugHelper.getLogFile(a);
        Exception e = new IllegalStateException("boom");
        handler.uncaughtException(Thread.currentThread(), e);
        // Without the storage permission, the handler asks for it and writes nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(log.exists());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file already holds text, which shows the handler appends rather than overwrites.
        Files.writeString(log.toPath(), "old\n");
        handler.uncaughtException(Thread.currentThread(), e);
        StringBuilder frames = new StringBuilder();
        for (StackTraceElement frame : e.getStackTrace()) frames.append(frame).append("\n");
        String text = Files.readString(log.toPath());
        // Expected layout: ten date characters, a space, eight time characters, ": boom", then
        // each stack frame on its own line and a blank line. Pattern.quote keeps the dots and
        // parentheses in frames literal.
        assertTrue(text, text.matches("old\n[-\\d]{10} [:\\d]{8}" + Pattern.quote(": boom\n" + frames + "\n")));
        // Passed on once per call, with and without the permission, and not twice despite two
        // activities.
        assertEquals(List.of(e, e), passedOn);
    }

    @Test
    public void zipOpensWithItsPasswordOnly() throws Exception {
        File one = tmp.newFile("one.txt");
        File two = tmp.newFile("two.txt");
        Files.writeString(one.toPath(), "first");
        Files.writeString(two.toPath(), "second");
        String zip = new File(tmp.getRoot(), "out.zip").getPath();
        // True when the archive is written.
        assertTrue(ZipUtils.createPasswordProtectedZip(zip, "s3cret", one.getPath(), two.getPath()));
        // False, with no throw, when a source file does not exist.
        assertFalse(ZipUtils.createPasswordProtectedZip(tmp.getRoot() + "/missing.zip", "s3cret", tmp.getRoot() + "/none.txt"));
        File out = tmp.newFolder("out");
        new ZipFile(zip, "s3cret".toCharArray()).extractAll(out.getPath());
        assertEquals("first", Files.readString(new File(out, "one.txt").toPath()));
        assertEquals("second", Files.readString(new File(out, "two.txt").toPath()));
        // A wrong password fails on extraction with ZipException.
        assertThrows(ZipException.class, () -> new ZipFile(zip, "wrong".toCharArray()).extractAll(tmp.newFolder("bad").getPath()));
    }
}
