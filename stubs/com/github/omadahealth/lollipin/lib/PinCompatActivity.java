package com.github.omadahealth.lollipin.lib;

import androidx.appcompat.app.AppCompatActivity;

public class PinCompatActivity extends AppCompatActivity {
}
