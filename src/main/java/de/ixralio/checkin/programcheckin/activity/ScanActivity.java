package de.ixralio.checkin.programcheckin.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.activity.base.BaseActivity;
import de.ixralio.checkin.programcheckin.adapter.SearchResultsAdapter;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;

/**
 * The check-in page. A code typed into the code field (an external keyboard scanner types there
 * too) or read by the camera scanner checks the matching guest in to the selected program.
 */
public class ScanActivity extends BaseActivity {

    TextView eventTitle;
    TextView programStatus;
    EditText code;
    Button scan;
    TextView message;
    View guestView;
    ImageView gst;
    TextView name;
    TextView pco;
    TextView ts;
    TextView[] extras;
    Button checkin;

    /**
     * The guest on screen, or null when none is shown.
     */
    private Guest guest;

    /**
     * Plays the result tone when the sound setting is on; made on the first result.
     */
    private ToneGenerator tone;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        eventTitle = findViewById(R.id.event_title);
        programStatus = findViewById(R.id.program_status);
        code = findViewById(R.id.code);
        scan = findViewById(R.id.scan);
        message = findViewById(R.id.message);
        guestView = findViewById(R.id.guest);
        gst = findViewById(R.id.gst);
        name = findViewById(R.id.name);
        pco = findViewById(R.id.pco);
        ts = findViewById(R.id.ts);
        extras = new TextView[]{findViewById(R.id.g01), findViewById(R.id.g02), findViewById(R.id.g03), findViewById(R.id.g04), findViewById(R.id.g05)};
        checkin = findViewById(R.id.checkin);

        // Without a synced event there is nothing to check in to. SyncActivity opens a new scan
        // page once it has saved an event, so this one closes. The views are found first because
        // onResume reads them where a host does not skip it after finish.
        if (!settings.isConfigured()) {
            startActivity(new Intent(getApplicationContext(), SyncActivity.class));
            finish();
            return;
        }

        programStatus.setOnClickListener(view -> {
            if (settings.getTapProgramToChange()) {
                startActivity(new Intent(getApplicationContext(), ProgramActivity.class));
            }
        });

        // Enter calls the listener on key down and on key up; only the key down (or the IME
        // action, which has no event) submits, so one Enter checks one code.
        code.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                String text = code.getText().toString().trim();
                code.setText("");
                if (!text.isEmpty()) {
                    checkCode(text);
                }
            }
            return true;
        });

        scan.setOnClickListener(view -> callCodeScanner());
        checkin.setOnClickListener(view -> clickCheckin());

        // Opened from the guest list: the guest is only shown, the button checks in or out.
        Guest extraGuest = getIntent().getParcelableExtra(Guest.EXTRA_GUEST);
        if (extraGuest != null) {
            showGuest(extraGuest);
        } else if (savedInstanceState == null && settings.getOpenBarcodescanner()) {
            // Once per opening of the page, not when it is rebuilt.
            callCodeScanner();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The program may have been changed in ProgramActivity, so title, status and the shown
        // guest are read again. The menu is rebuilt so the debug-only items follow the settings.
        eventTitle.setText(settings.getEventTitle());
        programStatus.setText(getProgramStatus());
        programStatus.setVisibility(settings.getCompactMode() ? View.GONE : View.VISIBLE);
        if (guest != null) {
            showGuest(guest);
        }
        invalidateOptionsMenu();
    }

    //endregion Lifecycle

    //region Check-in

    /**
     * Looks the code up and applies the check-in rules of the selected program. Every outcome
     * ends in showResult with its message.
     */
    private void checkCode(String scannedCode) {
        long program = settings.getProgram();
        if (program <= 0) {
            hideGuest();
            showResult(getString(R.string.no_program));
            return;
        }

        Guest found = Guest.getGuestByCode(scannedCode);
        if (found == null) {
            hideGuest();
            showResult(settings.getDontShowCodeWhenNotFound() ? getString(R.string.guest_not_found) : String.format(getString(R.string.guest_not_found_code), scannedCode));
            return;
        }

        String fullName = found.getFullName(this);
        String result;
        GuestProgram gp = GuestProgram.getById(found.getGid(), program);

        if (gp == null) {
            // With the warning on, a guest without the program is shown and nothing is saved.
            // Without it, the guest is registered for the program and checked in.
            if (settings.getNoProgramWarning()) {
                result = String.format(getString(R.string.not_in_program), fullName);
            } else {
                gp = new GuestProgram();
                gp.setGid(found.getGid());
                gp.setPid(program);
                result = saveCheckin(gp, true, fullName);
            }
        } else if (gp.getPresent()) {
            if (settings.getCheckout()) {
                result = saveCheckin(gp, false, fullName);
            } else if (settings.getNoDoubleCheckin()) {
                result = String.format(getString(R.string.already_checked_in), fullName);
            } else {
                result = saveCheckin(gp, true, fullName);
            }
        } else if (settings.getCheckinOnScan()) {
            result = saveCheckin(gp, true, fullName);
        } else {
            // Check-in on scan is off: the guest is shown and the button checks in.
            result = String.format(getString(R.string.not_checked_in), fullName);
        }

        showGuest(found);
        showResult(result);
    }

    /**
     * Marks the row present or not with a new time, and for upload at the next sync.
     */
    private String saveCheckin(GuestProgram gp, boolean present, String fullName) {
        gp.setPresent(present);
        gp.setTimestamp();
        gp.setUpload(true);
        gp.setTransfered(false);
        gp.save();

        return String.format(getString(present ? R.string.checked_in : R.string.checked_out), fullName);
    }

    /**
     * The button of the shown guest checks in when absent and checks out when present.
     */
    private void clickCheckin() {
        GuestProgram gp = GuestProgram.getById(guest.getGid(), settings.getProgram());
        if (gp == null) {
            return;
        }
        String result = saveCheckin(gp, !gp.getPresent(), guest.getFullName(this));
        showGuest(guest);
        showResult(result);
    }

    //endregion Check-in

    //region Interface

    /**
     * Status icon as in the guest list: allow when present, confirmed when registered, deny when
     * not registered and the no-program warning is on. The button is offered for registered
     * guests; a check-out only when check-out is allowed.
     */
    private void showGuest(Guest shown) {
        guest = shown;
        GuestProgram gp = GuestProgram.getById(shown.getGid(), settings.getProgram());

        int res = R.mipmap.icon_flat_512_confirmed;
        if (gp != null && gp.getPresent()) {
            res = R.mipmap.icon_flat_512_allow;
        } else if (gp == null && settings.getNoProgramWarning()) {
            res = R.mipmap.icon_flat_512_deny;
        }

        gst.setImageDrawable(ContextCompat.getDrawable(this, res));
        name.setText(shown.getFullName(this));
        pco.setText(shown.getPco());
        ts.setText(gp != null ? gp.getCheckinTime(this) : "");

        boolean[] showExtras = {settings.getShowExtra1(), settings.getShowExtra2(), settings.getShowExtra3(), settings.getShowExtra4(), settings.getShowExtra5()};
        String[] values = {shown.getG01(), shown.getG02(), shown.getG03(), shown.getG04(), shown.getG05()};
        for (int i = 0; i < extras.length; i++) {
            extras[i].setText(values[i]);
            extras[i].setVisibility(showExtras[i] ? View.VISIBLE : View.GONE);
        }

        checkin.setText(gp != null && gp.getPresent() ? R.string.button_checkout : R.string.button_checkin);
        checkin.setVisibility(gp != null && (!gp.getPresent() || settings.getCheckout()) ? View.VISIBLE : View.GONE);

        guestView.setVisibility(View.VISIBLE);
    }

    private void hideGuest() {
        guest = null;
        guestView.setVisibility(View.GONE);
    }

    /**
     * Shows the result on the page and refreshes the status line; vibrates, plays a tone and
     * shows a toast when those settings are on.
     */
    private void showResult(String result) {
        message.setText(result);
        programStatus.setText(getProgramStatus());

        if (settings.getVibrate()) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(150);
            }
        }

        if (settings.getSound()) {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }

        if (settings.getToast()) {
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            // The adapter binds every column itself, so no from/to mapping is given.
            SearchResultsAdapter adapter = new SearchResultsAdapter(this, R.layout.search_list_item, null, new String[0], new int[0], 0);
            searchView.setSuggestionsAdapter(adapter);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.changeCursor(getSearchCursor(newText));
                    return true;
                }
            });
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    Cursor cursor = adapter.getCursor();
                    cursor.moveToPosition(position);
                    Guest picked = Guest.getGuestById(cursor.getLong(0));
                    if (picked != null) {
                        showGuest(picked);
                    }
                    searchMenuItem.collapseActionView();
                    return true;
                }
            });
        }

        // The debug scan and exit are shown only in debug mode.
        menu.findItem(R.id.menuDebugScan).setVisible(settings.isDebug());
        menu.findItem(R.id.menuExit).setVisible(settings.isDebug());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * All guests, registered for the program or not (the adapter's deny icon marks the latter),
     * as rows of Guest.columns. An empty id list makes findGuestsNotInIds match every guest.
     */
    private Cursor getSearchCursor(String search) {
        MatrixCursor cursor = new MatrixCursor(Guest.columns);
        for (Guest g : Guest.findGuestsNotInIds(search, "", settings.getSearchCompany())) {
            cursor.addRow(new Object[]{g.getId(), g.getGid(), g.getPta(), g.getPfn(), g.getPln(), g.getPco(), g.getGst(), g.getGbc()});
        }
        return cursor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Dont use switch because we are not using constants
        int id = item.getItemId();
        if (id == R.id.menuProgram) {
            startActivity(new Intent(getApplicationContext(), ProgramActivity.class));
        } else if (id == R.id.menuGuestList) {
            startActivity(new Intent(getApplicationContext(), GuestListActivity.class));
        } else if (id == R.id.menuSync) {
            startActivity(new Intent(getApplicationContext(), SyncActivity.class));
        } else if (id == R.id.menuSettings) {
            passwordDialog(this, getString(R.string.settings), () -> startActivity(new Intent(getApplicationContext(), SettingsActivity.class)));
        } else if (id == R.id.menuInfo) {
            about();
        } else if (id == R.id.menuDebugScan) {
            Guest debugGuest = Guest.getDebugGuest();
            if (debugGuest != null) {
                checkCode(debugGuest.getGbc());
            }
        } else if (id == R.id.menuExit) {
            exit();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //endregion Interface

    //region Barcode Scanner

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 815 is the request code passed by callCodeScanner; a granted camera starts the scan.
        if (requestCode == 815) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        callCodeScanner();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled scan gives null contents and changes nothing.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            checkCode(result.getContents());
        }
    }

    //endregion Barcode Scanner
}
