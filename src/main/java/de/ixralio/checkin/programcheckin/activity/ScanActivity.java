package de.ixralio.checkin.programcheckin.activity;

import de.ixralio.checkin.programcheckin.activity.base.BaseActivity;

public class ScanActivity extends BaseActivity {
}
