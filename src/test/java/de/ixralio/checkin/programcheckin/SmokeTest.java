package de.ixralio.checkin.programcheckin;

import static org.junit.Assert.*;

import android.widget.TextView;

import de.ixralio.checkin.programcheckin.activity.SyncActivity;
import de.ixralio.checkin.programcheckin.model.Guest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "abc123");
        SyncActivity a = Robolectric.buildActivity(SyncActivity.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.device_id)).getText().toString().contains("abc123"));
        new Guest().save();
        assertEquals(1, Guest.count(Guest.class));
    }
}
