package de.ixralio.checkin.programcheckin.activity;

import androidx.appcompat.app.AppCompatActivity;

public class PinCodeActivity extends AppCompatActivity {
}
