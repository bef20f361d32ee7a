/*
 * Edits the outgoing mail settings: sender address, CC, server, port, the STARTTLS and SSL/TLS
 * switches, user name and password. The form is filled from settings, and it can also be filled by
 * scanning a code that holds a JSON object with short keys. The test button clears the configured
 * flag, reads the fields and runs TestConfig on a background task. The task's result enables or
 * disables the save button. Saving writes all the fields to settings and closes the screen, while
 * scanning only fills the form.
 */
package de.ixralio.checkin.programcheckin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.activity.base.BaseActivity;
import de.ixralio.checkin.programcheckin.mail.TestConfig;

import java.lang.ref.WeakReference;

public class MailActivity extends BaseActivity {

    private TextInputEditText email;
    private TextInputEditText email_cc;
    private TextInputEditText server;
    private TextInputEditText port;
    private SwitchMaterial starttls;
    private SwitchMaterial ssltls;
    private TextInputEditText username;
    private TextInputEditText password;
    private TextInputLayout labelPassword;

    /**
     * Enabled or disabled by the test result; it is a field so the static task can reach it
     * through the activity.
     */
    Button saveConfig;

    // Values read from the form
    String sEmail = null;
    String sEmailCC = null;
    String sServer = null;
    String sPort = null;
    String sUsername = null;
    String sPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        setTitle(R.string.email_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher2);
        }

        email = findViewById(R.id.email);
        email_cc = findViewById(R.id.email_cc);
        server = findViewById(R.id.server);
        port = findViewById(R.id.port);
        starttls = findViewById(R.id.starttls);
        ssltls = findViewById(R.id.ssltls);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        labelPassword = findViewById(R.id.label_password);

        email.setText(settings.getEmail());
        email_cc.setText(settings.getEmailCC());
        server.setText(settings.getServer());
        port.setText(settings.getPort());
        // The stored value is applied before the listener is attached, so loading from settings
        // cannot uncheck the other switch.
        starttls.setChecked(settings.getStartTls());
        // The two security switches exclude each other: checking one unchecks the other, while
        // both may be off. Because of this, a scanned code with "t" and "ssl" both true ends with
        // only SSL/TLS checked, since "ssl" is applied second.
        starttls.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ssltls.setChecked(false);
            }
        });
        ssltls.setChecked(settings.getSslTls());
        ssltls.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                starttls.setChecked(false);
            }
        });
        username.setText(settings.getUsername());
        password.setText(settings.getPassword());

        Button buttonTestConfig = findViewById(R.id.test_config);
        buttonTestConfig.setOnClickListener(view -> {
            // The flag is cleared before the test starts, so a failed or unfinished test leaves
            // mail marked as not configured from this screen.
            settings.setMailConfigured(false);
            // An EditText with no text buffer yields null rather than an empty string, and that
            // null is passed on unchanged.
            sEmail = email.getText() != null ? email.getText().toString() : null;
            sEmailCC = email_cc.getText() != null ? email_cc.getText().toString() : null;
            sServer = server.getText() != null ? server.getText().toString() : null;
            sPort = port.getText() != null ? port.getText().toString() : null;
            sUsername = username.getText() != null ? username.getText().toString() : null;
            sPassword = password.getText() != null ? password.getText().toString() : null;
            testConfig(
                    sEmail,
                    sEmailCC,
                    sServer,
                    sPort,
                    starttls.isChecked(),
                    ssltls.isChecked(),
                    sUsername,
                    sPassword
            );
        });

        saveConfig = findViewById(R.id.save_config);
        saveConfig.setOnClickListener(view -> {
            sEmail = email.getText() != null ? email.getText().toString() : null;
            sEmailCC = email_cc.getText() != null ? email_cc.getText().toString() : null;
            sServer = server.getText() != null ? server.getText().toString() : null;
            sPort = port.getText() != null ? port.getText().toString() : null;
            sUsername = username.getText() != null ? username.getText().toString() : null;
            sPassword = password.getText() != null ? password.getText().toString() : null;
            saveConfig(
                    sEmail,
                    sEmailCC,
                    sServer,
                    sPort,
                    starttls.isChecked(),
                    ssltls.isChecked(),
                    sUsername,
                    sPassword
            );
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the options menu each time the screen returns to the front.
        invalidateOptionsMenu();
        if (labelPassword != null) {
            // The show-password toggle is offered only when no password is stored, or in debug
            // mode. A saved password therefore cannot be revealed here in normal use, while a new
            // one can still be checked while typing.
            labelPassword.setEndIconMode(settings.getPassword() == null || settings.isDebug() ? TextInputLayout.END_ICON_PASSWORD_TOGGLE : TextInputLayout.END_ICON_NONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.email_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuScan:
                callCodeScanner();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns null for results that do not belong to the scanner, so other activity results
        // fall through.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Contents are null when the scan was cancelled; in that case the form is left as it
            // was and no message is shown.
            String scanResult = result.getContents();
            if (scanResult != null) {
                JsonObject jsonObject;
                try {
                    // Malformed text throws JsonParseException, and valid JSON that is not an
                    // object, such as an array, throws IllegalStateException from getAsJsonObject;
                    // both lead to the same toast.
                    jsonObject = JsonParser.parseString(scanResult).getAsJsonObject();
                } catch (JsonParseException | IllegalStateException ex) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_config_code), Toast.LENGTH_LONG).show();
                    return;
                }
                // Each known key overwrites only its own field, and the other fields keep what was
                // typed. For example, {"p":"587","t":true} sets the port and checks STARTTLS,
                // which unchecks SSL/TLS, and leaves the rest alone. An object with none of these
                // keys counts as an invalid code.
                boolean updated = false;
                if (jsonObject.has("e")) {
                    email.setText(jsonObject.get("e").getAsString());
                    updated = true;
                }
                if (jsonObject.has("s")) {
                    server.setText(jsonObject.get("s").getAsString());
                    updated = true;
                }
                if (jsonObject.has("p")) {
                    port.setText(jsonObject.get("p").getAsString());
                    updated = true;
                }
                if (jsonObject.has("t")) {
                    starttls.setChecked(jsonObject.get("t").getAsBoolean());
                    updated = true;
                }
                if (jsonObject.has("ssl")) {
                    ssltls.setChecked(jsonObject.get("ssl").getAsBoolean());
                    updated = true;
                }
                if (jsonObject.has("u")) {
                    username.setText(jsonObject.get("u").getAsString());
                    updated = true;
                }
                if (jsonObject.has("pwd")) {
                    password.setText(jsonObject.get("pwd").getAsString());
                    updated = true;
                }
                if (!updated) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_config_code), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs the test off the main thread with the values captured at click time, so later edits to
     * the form do not affect the running test.
     */
    private void testConfig(String email, String email_cc, String server, String port, boolean starttls, boolean ssltls, String username, String password) {
        new TestConfigAsyncTask(this, email, email_cc, server, port, starttls, ssltls, username, password).execute();
    }

    /**
     * Static, and it holds the activity only weakly, so a running test does not keep a closed
     * screen in memory.
     */
    private static class TestConfigAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<MailActivity> activityReference;
        private final String email;
        private final String email_cc;
        private final String server;
        private final String port;
        private final boolean starttls;
        private final boolean ssltls;
        private final String username;
        private final String password;

        TestConfigAsyncTask(MailActivity context, String email, String email_cc, String server, String port, boolean starttls, boolean ssltls, String username, String password) {
            activityReference = new WeakReference<>(context);
            this.email = email;
            this.email_cc = email_cc;
            this.server = server;
            this.port = port;
            this.starttls = starttls;
            this.ssltls = ssltls;
            this.username = username;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            MailActivity activity = activityReference.get();
            if (activity == null) {
                // Null marks an activity that has already gone; onPostExecute skips any UI work
                // for it.
                return null;
            }
            // Runs on the background thread and passes the activity to TestConfig, then returns
            // its boolean result.
            return new TestConfig(activity, email, email_cc, server, port, starttls, ssltls, username, password).testConfig();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips the case where the activity was gone before the test ran, and checks the
            // reference again in case the screen closed during the test.
            if (result != null) {
                MailActivity activity = activityReference.get();
                if (activity == null) {
                    return;
                }
                if (result) {
                    Toast.makeText(activity, activity.getString(R.string.test_email_success), Toast.LENGTH_LONG).show();
                    // A successful test is what turns saving on; a failed one turns it off again,
                    // even if an earlier test had succeeded.
                    activity.saveConfig.setEnabled(true);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.test_email_error), Toast.LENGTH_LONG).show();
                    activity.saveConfig.setEnabled(false);
                }
            }
        }
    }

    /**
     * Saves the form values as passed in, without testing them again, then leaves the screen.
     */
    private void saveConfig(String email, String email_cc, String server, String port, boolean starttls, boolean ssltls, String username, String password) {
        settings.saveSettings(
                email,
                email_cc,
                server,
                port,
                starttls,
                ssltls,
                username,
                password
        );
        finish();
    }

}
