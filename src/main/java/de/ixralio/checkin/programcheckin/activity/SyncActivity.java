/*
 * Lets the user set the server base URL, by typing it or scanning a QR code, and pulls an event's
 * data from that server into the local database. A sync click checks and stores the URL, then a
 * background task posts the device's guest-program sync data and identifiers and parses the JSON
 * reply into a SyncResponse. save() then does one of three things: asks the user to pick an event
 * and syncs again with that choice, rejects a reply for an event other than the stored one, or
 * replaces local guests, categories and programs, merges guest-programs, updates settings and
 * moves to the scan screen. Menu actions add password-guarded URL editing, settings and reset,
 * plus a forced re-upload of check-ins and a QR scan.
 */
package de.ixralio.checkin.programcheckin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.activity.base.BaseActivity;
import de.ixralio.checkin.programcheckin.application.ProgramCheckinApp;
import de.ixralio.checkin.programcheckin.model.Category;
import de.ixralio.checkin.programcheckin.model.Event;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;
import de.ixralio.checkin.programcheckin.model.Program;
import de.ixralio.checkin.programcheckin.model.SyncResponse;
import de.ixralio.checkin.programcheckin.util.Config;
import de.ixralio.checkin.programcheckin.util.Debug;
import de.ixralio.checkin.programcheckin.util.ListDialog;
import de.ixralio.checkin.programcheckin.util.QrCode;
import de.ixralio.checkin.programcheckin.util.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SyncActivity extends BaseActivity {

    /**
     * Server base URL as typed or scanned; it reaches settings only when clickSync passes
     * validation.
     */
    EditText url;
    Button sync;
    ProgressBar progressBar;
    TextView progressText;
    ImageView qrCode;
    TextView deviceId;

    /**
     * Reassigned each time the menu is built, so it refers to the item of the current menu.
     */
    MenuItem forceSync;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        url = findViewById(R.id.url);
        sync = findViewById(R.id.sync);
        progressBar = findViewById(R.id.progress);
        progressText = findViewById(R.id.progress_text);
        qrCode = findViewById(R.id.qr_code);

        // The device id is encoded as a QR image; when no bitmap is returned the view keeps its
        // layout visibility.
        Bitmap bitmapQR = QrCode.getQRCode(ProgramCheckinApp.getDeviceId(getApplicationContext()));
        if (bitmapQR != null) {
            qrCode.setImageBitmap(bitmapQR);
            qrCode.setVisibility(View.VISIBLE);
        }

        deviceId = findViewById(R.id.device_id);
        deviceId.setText(String.format(Locale.getDefault(), getString(R.string.device_id), ProgramCheckinApp.getDeviceId(getApplicationContext())));

        url.setText(settings.getUrl());

        // Clicks on a disabled URL field go through the password dialog, whose callback enables
        // the field for editing.
        url.setOnClickListener(view -> {
            if (!url.isEnabled()) {
                passwordDialog(this, getString(R.string.urlSmall), () -> url.setEnabled(true));
            }
        });

        sync.setOnClickListener(view -> clickSync());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces onCreateOptionsMenu to run again, so the debug-dependent items follow the current
        // settings, for example after returning from SettingsActivity.
        invalidateOptionsMenu();
    }

    //endregion Lifecycle

    //region Interface

    private void clickSync() {
        // On failure nothing is stored and no task starts, so settings keep the previous URL.
        if (!Validator.isValidUrl(url.getText())) {
            url.requestFocus();
            url.setError(getString(R.string.error_invalid_url));
            // Enabled again in case a force sync disabled it, as no task runs to do that.
            sync.setEnabled(true);
            return;
        }

        // The URL is stored before the task starts because doInBackground reads it from settings,
        // not from the field.
        settings.setUrl(url.getText().toString());

        // The task holds the activity only weakly and runs the network call and save() off the UI
        // thread.
        new SyncAsyncTask(SyncActivity.this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sync_menu, menu);

        forceSync = menu.findItem(R.id.menuForceSync);
        // Force sync and exit use two different settings getters for their visibility.
        forceSync.setVisible(settings.getDebug());

        if (settings.isDebug()) {
            MenuItem item = menu.findItem(R.id.menuExit);
            item.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Dont use switch because we are not using constants
        int id = item.getItemId();
        // URL editing, settings and reset go through passwordDialog; info, force sync, scan, exit
        // and home act at once. Every item is reported as handled.
        if (id == R.id.menuUrl) {
            passwordDialog(this, getString(R.string.urlSmall), () -> url.setEnabled(true));
        } else if (id == R.id.menuSettings) {
            passwordDialog(this, getString(R.string.settings), () -> startActivity(new Intent(getApplicationContext(), SettingsActivity.class)));
        } else if (id == R.id.menuReset) {
            passwordDialog(this, getString(R.string.menuReset), this::reset);
        } else if (id == R.id.menuInfo) {
            about();
        } else if (id == R.id.menuForceSync) {
            forceSync();
        } else if (id == R.id.menuScan) {
            callBarcodeScanner();
        } else if (id == R.id.menuExit) {
            exit();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * Called from SyncAsyncTask.doInBackground, so every view change is posted with runOnUiThread.
     */
    public void save(SyncResponse response) {
        if (response.getEventId() == 0L || response.getEventId() != settings.getEventId()) {  // ignore if cached event matches request
            // With several events on offer, nothing is saved yet: the user picks one, and that
            // choice starts a new sync for it.
            if (response.getCountEvents() > 1) {
                ArrayList<String> events = new ArrayList<>();
                ArrayList<Runnable> callbacks = new ArrayList<>();

                for (int i = 0; i < response.getCountEvents(); i++) {
                    Event event = response.getEvent(i);
                    // Events without a date are skipped for both lists, so each label keeps the
                    // same index as its callback.
                    if (event.getDate() != null) {
                        String generated = getString(event.getCached() ? R.string.generated : R.string.live);
                        // A date of "live" in any case gives no suffix; any other date is appended
                        // in brackets, e.g. "<live>: Gala (2)" style labels from the string
                        // resources plus name and date.
                        String date = event.getDate().equalsIgnoreCase("live") ? "" : " (" + event.getDate() + ")";
                        events.add(generated + ": " + event.getName() + date);
                        // Storing the chosen id and cached flag before clickSync makes the next
                        // request send that eventId and cached value.
                        callbacks.add(() -> {
                            settings.setEventId(event.getEid());
                            settings.setCached(event.getCached());
                            clickSync();
                        });
                    }
                }

                ListDialog listDialog = new ListDialog(SyncActivity.this, events.toArray(new String[0]), callbacks.toArray(new Runnable[0]));
                runOnUiThread(listDialog::show);
                return;
            }
        }

        // A stored event of 0 accepts any reply; otherwise a reply for a different event is
        // refused and the wipe dialog is offered.
        if (settings.getEventId() != 0 && settings.getEventId() != response.getEventId()) {
            runOnUiThread(() -> {
                showSnackbar(R.string.error_wrong_event);
                showWrongEvent();
            });
            return;
        }

        // Guest-program rows are not deleted here; the last loop merges them into existing rows
        // instead.
        try {
            Guest.deleteAll(Guest.class);
            Program.deleteAll(Program.class);
            Category.deleteAll(Category.class);
        } catch (Exception e) {
            // Delete error
        }

        int currentIndex = 0;
        // Example: 10 guests, 2 programs, 30 guest-programs and 3 categories give 45; each saved
        // record then moves the bar by one up to 45.
        int maxIndex = response.getCountGuest() + response.getCountProgram() + response.getCountGuestProgram() + response.getCountCategory();

        if (maxIndex > 0) {
            runOnUiThread(() -> {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(maxIndex);
                progressText.setVisibility(View.VISIBLE);
            });
        }

        {
            for (int i = 0; i < response.getCountGuest(); i++) {
                Guest guest = response.getGuest(i);
                guest.save();
                currentIndex++;
                // A fresh copy is needed because the lambda may only capture an effectively final
                // value.
                int finalCurrentIndex = currentIndex;
                runOnUiThread(() -> {
                    progressBar.setProgress(finalCurrentIndex);
                    progressText.setText(String.format(getString(R.string.num_records_overview_short), finalCurrentIndex, maxIndex));
                });
            }
        }
        {
            for (int i = 0; i < response.getCountCategory(); i++) {
                Category category = response.getCategory(i);
                category.save();
                currentIndex++;
                int finalCurrentIndex = currentIndex;
                runOnUiThread(() -> {
                    progressBar.setProgress(finalCurrentIndex);
                    progressText.setText(String.format(getString(R.string.num_records_overview_short), finalCurrentIndex, maxIndex));
                });
            }
        }
        {
            for (int i = 0; i < response.getCountProgram(); i++) {
                Program program = response.getProgram(i);
                program.save();
                currentIndex++;
                int finalCurrentIndex = currentIndex;
                runOnUiThread(() -> {
                    progressBar.setProgress(finalCurrentIndex);
                    progressText.setText(String.format(getString(R.string.num_records_overview_short), finalCurrentIndex, maxIndex));
                });
            }
        }
        {
            for (int i = 0; i < response.getCountGuestProgram(); i++) {
                GuestProgram guestProgram = response.getGuestProgram(i);
                // An existing row with the same gid and pid takes the reply's values and is saved
                // in place instead of the parsed object.
                GuestProgram dbGuestProgram = GuestProgram.getById(guestProgram.getGid(), guestProgram.getPid());
                if (dbGuestProgram != null) {
                    dbGuestProgram.setFromObject(guestProgram);
                    guestProgram = dbGuestProgram;
                }
                guestProgram.save();
                currentIndex++;
                int finalCurrentIndex = currentIndex;
                runOnUiThread(() -> {
                    progressBar.setProgress(finalCurrentIndex);
                    progressText.setText(String.format(getString(R.string.num_records_overview_short), finalCurrentIndex, maxIndex));
                });
            }
        }

        // Settings are updated only after all records are saved, so a failure part way leaves the
        // previous event id stored.
        settings.setConfigured(true);
        settings.setEventId(response.getEventId());
        settings.setEventTitle(response.getEventName());
        settings.setTimezone(response.getTimezone());

        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            progressText.setText("");
            progressText.setVisibility(View.GONE);
        });

        // Return to scan page
        setResult(Activity.RESULT_OK);
        // The activity finishes and ScanActivity is opened as a new screen, with RESULT_OK set for
        // any caller waiting on a result.
        finish();
        startActivity(new Intent(getApplicationContext(), ScanActivity.class));
    }

    /**
     * Asks for confirmation, then empties all four tables and clears event, selection, cached,
     * debug and configured settings; the stored URL is kept.
     */
    private void reset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    GuestProgram.deleteAll(GuestProgram.class);
                    Program.deleteAll(Program.class);
                    Category.deleteAll(Category.class);
                    Guest.deleteAll(Guest.class);
                    settings.setCategory(0);
                    settings.setProgram(0);
                    settings.setEventId(0);
                    settings.setEventTitle(null);
                    settings.setCached(false);
                    settings.setDebug(false);
                    settings.setConfigured(false);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        builder.setMessage(this.getText(R.string.menuReset) + "?")
                .setTitle(R.string.app_name)
                .setPositiveButton(this.getText(android.R.string.yes), dialogClickListener)
                .setNegativeButton(this.getText(android.R.string.no), dialogClickListener)
                .show();
    }

    //endregion Interface

    //region Barcode Scanner
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to the request code passed to requestPermissions in callBarcodeScanner are
        // handled.
        if (requestCode == 815) {
            // permissions and grantResults are parallel arrays, so the same index pairs a
            // permission with its outcome.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.CAMERA)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        // When granted the scanner starts right away, so the user does not have to
                        // choose the menu item again.
                        callBarcodeScanner();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void callBarcodeScanner() {
        // Without camera access, permission is requested and the scan starts later from
        // onRequestPermissionsResult.
        if (checkPermission(Manifest.permission.CAMERA)) {
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setBeepEnabled(settings.getBeep());
            // Only QR codes are accepted; the result comes back through onActivityResult.
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            intentIntegrator.setPrompt(getString(R.string.scan_config_code));
            intentIntegrator.setCaptureActivity(CaptureActivity.class);
            intentIntegrator.initiateScan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 815);
        }
    }

    private void forceSync() {
        // Disabled here and re-enabled by the task's onPostExecute, or by clickSync if the URL is
        // invalid.
        sync.setEnabled(false);

        for (GuestProgram g : GuestProgram.listAll(GuestProgram.class)) {
            // Rows marked present or with a positive timestamp get the upload flag; every row is
            // saved, flagged or not.
            if (g.getPresent() || g.getTimestamp() > 0) {
                g.setUpload(true);
            }
            g.save();
        }

        // Starts a normal sync, which posts GuestProgram.getSyncData after the flags above are
        // saved.
        clickSync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns null for results that do not come from the scanner, which are ignored.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String content = scanningResult.getContents();
            if (content != null) {
                JsonObject json = null;
                try {
                    // Throws for text that is not JSON or not a JSON object; the catch turns both
                    // cases into a null json.
                    json = JsonParser.parseString(content).getAsJsonObject();
                } catch (Throwable e) {
                    // no json, wrong format
                }
                // A JSON object with a "u" key supplies the URL; otherwise the raw text is used if
                // it is a valid URL. Either way only the field changes until the user syncs.
                if (json != null && json.has("u")) {
                    url.setText(json.get("u").getAsString());
                } else if (Validator.isValidUrl(content)) {
                    url.setText(content);
                } else {
                    showSnackbar(R.string.invalid_config_code);
                }
            }
        }
    }
    //endregion Barcode Scanner

    //region Threading

    private static class SyncAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Held weakly so a finished activity can be collected; each phase checks for null and then
         * does nothing.
         */
        private final WeakReference<SyncActivity> activityWeakReference;

        SyncAsyncTask(SyncActivity context) {
            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SyncActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            activity.sync.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            SyncActivity activity = activityWeakReference.get();
            if (activity == null) {
                // A null result tells onPostExecute that the activity was gone, so it skips
                // re-enabling the button.
                return null;
            }

            String responseString = "";
            try {
                // The path is appended directly to the stored URL, so the base must end with a
                // slash for it to become a separate path segment.
                String config_url = activity.settings.getUrl() + "programcheckinv2/";

                if (Debug.isDebugEnabled(activity)) {
                    Log.i(Config.LOG_TAG, config_url);
                }

                OkHttpClient client = getNewHttpClient();

                if (Debug.isDebugEnabled(activity)) {
                    Log.i(Config.LOG_TAG, "JSON: " + GuestProgram.getSyncData(activity.settings));
                }

                // The server receives the sync JSON, the device id, the app version code, the
                // stored event id and the cached flag as 1 or 0.
                RequestBody form = new FormBody.Builder()
                        .add("json", GuestProgram.getSyncData(activity.settings).toString())
                        .add("token", "YOUR_SYNC_TOKEN")
                        .add("device", ProgramCheckinApp.getDeviceId(activity))
                        .add("version", ProgramCheckinApp.getVersionCodeString(activity))
                        .add("eventId", String.valueOf(activity.settings.getEventId()))
                        .add("cached", String.valueOf(activity.settings.getCached() ? 1 : 0))
                        .build();

                Request request = new Request.Builder()
                        .url(config_url)
                        .addHeader("X-Requested-With", "XMLHttpRequest")
                        .post(form)
                        .build();

                Response response = client.newCall(request).execute();

                responseString = response.body().string();

                if (Debug.isDebugEnabled(activity)) {
                    Log.i(Config.LOG_TAG, "Response: " + responseString);
                }
            } catch (Exception e) {
                // OkHttp throws IllegalArgumentException for a malformed URL; other errors are
                // printed and leave responseString empty.
                if (e instanceof IllegalArgumentException) {
                    activity.showSnackbar(R.string.connection_error);
                    return false;
                } else {
                    e.printStackTrace();
                }
            }

            SyncResponse syncResponse = null;

            try {
                Gson gson = new GsonBuilder().create();

                // Gson returns null for an empty string, so a failed request ends in the
                // connection error below.
                syncResponse = gson.fromJson(responseString, SyncResponse.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (syncResponse == null) {
                activity.showSnackbar(R.string.connection_error);
                return false;
            }

            // A reply that is not successful saves nothing but still returns true, so the button
            // is re-enabled.
            if (syncResponse.isSuccess()) {
                activity.save(syncResponse);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Both true and false re-enable the button; only the null case leaves it as is.
            if (success == null) {
                return;
            }

            SyncActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            activity.sync.setEnabled(true);
        }
    }

    //endregion Threading

    private void showWrongEvent() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    GuestProgram.deleteAll(GuestProgram.class);
                    Program.deleteAll(Program.class);
                    Category.deleteAll(Category.class);
                    Guest.deleteAll(Guest.class);
                    settings.setCategory(0);
                    settings.setProgram(0);
                    settings.setEventId(0);
                    settings.setDebug(false);
                    settings.setCached(false);
                    settings.setConfigured(false);
                    clickSync();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        // Counts rows flagged for upload but not yet transferred, so the warning can say how many
        // check-ins the wipe would lose.
        int count = 0;
        for (GuestProgram e : GuestProgram.listAll(GuestProgram.class)) {
            if (e.getUpload() && !e.getTransfered()) {
                count++;
            }
        }

        String message = String.format(Locale.getDefault(), getString(R.string.wrong_event_title), settings.getEventTitle());
        // With zero such rows the message shows only the wrong-event text.
        if (count > 0) {
            message += "\n\n";
            message += String.format(Locale.getDefault(), getString(R.string.wrong_event_unsynced_items), count);

        }

        builder.setMessage(message)
                .setTitle(R.string.app_name)
                .setPositiveButton(getText(R.string.wrong_event_delete_button), dialogClickListener)
                .setNegativeButton(getText(android.R.string.no), dialogClickListener);

        AlertDialog alert = builder.create();
        alert.show();
        // Buttons exist only once the dialog is shown, so styling the delete button must come
        // after show().
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }


}
