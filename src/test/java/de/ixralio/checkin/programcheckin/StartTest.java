/*
 * Two smoke tests over the manifest. The first reads the launcher intent and builds whatever
 * activity it names by reflection. It checks that this activity hands over to SyncActivity while
 * nothing is configured, then draws the visible window into a bitmap and writes it as a PNG. The
 * second sets up every activity the manifest declares, with no extras, and passes as long as none
 * throws. The device id shown on the sync screen comes from the ANDROID_ID the first test writes.
 */
package de.ixralio.checkin.programcheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import de.ixralio.checkin.programcheckin.activity.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from the launcher intent of the manifest, and saves the screen
 * that opens to target/start.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensSyncWhileNotConfigured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: a device has an id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01b7e4d5a6");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the intent, so the test follows whatever the manifest declares.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // The launcher activity at once starts the next screen, which must be SyncActivity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
        // visible() attaches and lays out the window, so the decor view has a real width and
        // height to draw.
        Activity sync = Robolectric.buildActivity(SyncActivity.class, next).setup().visible().get();
        assertTrue(((TextView) sync.findViewById(R.id.device_id)).getText().toString().contains("3f2a9c01b7e4d5a6"));

        View screen = sync.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The "target" folder must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An activity that throws during setup fails the whole test.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
        }
    }
}
