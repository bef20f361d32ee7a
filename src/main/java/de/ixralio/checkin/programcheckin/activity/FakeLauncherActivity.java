package de.ixralio.checkin.programcheckin.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME entry, enabled only while the launcher chooser is opened, so that the system
 * offers a choice. It finishes at once.
 */
public class FakeLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
