/*
 * Shows the app's settings screen and binds each switch to a value in the inherited settings
 * object, so every toggle is stored at once. initViews rebuilds the whole layout and rewires all
 * listeners. It runs at creation, after the PIN screen returns, after a reset, and whenever debug
 * mode flips. The options menu offers save, two confirmed resets, mail and launcher choice. The
 * PIN switch delegates to PinCodeActivity and stores its new state only when that screen reports
 * success. A read-only panel lists event fields, table row counts and upload counters from the
 * local database.
 */
package de.ixralio.checkin.programcheckin.activity;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.google.android.material.switchmaterial.SwitchMaterial;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.activity.base.BaseActivity;
import de.ixralio.checkin.programcheckin.model.Category;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;
import de.ixralio.checkin.programcheckin.model.Program;
import de.ixralio.checkin.programcheckin.util.Config;
import de.ixralio.checkin.programcheckin.util.DateTimeHelper;
import de.ixralio.checkin.programcheckin.util.DeviceHelper;

import java.util.Locale;

/**
 * This is the activity for the settings.
 */
public class SettingsActivity extends BaseActivity {

	// Request code for activity result
	private static final int REQUEST_CODE_ENABLE  = 11;
	/**
	 * onActivityResult uses these two codes to tell the PIN screen's enable outcome apart from its
	 * disable outcome.
	 */
	private static final int REQUEST_CODE_DISABLE = 12;

	/**
	 * These view fields are assigned again on each initViews, because setContentView replaces the
	 * layout; listeners that touch other switches read these fields when a toggle happens, so they
	 * always reach the current views.
	 */
	SwitchMaterial vibrate;
	SwitchMaterial beep;
	SwitchMaterial sound;
	SwitchMaterial toast;
	SwitchMaterial reverse;
	SwitchMaterial reverseIso14443;
	SwitchMaterial reverseIso15693;
	SwitchMaterial externalScanner;
	SwitchMaterial scanviewFlash;
	SwitchMaterial scanviewFlashAlwaysOn;
	SwitchMaterial searchCompany;
	SwitchMaterial showTitleHonor;
	SwitchMaterial hideProgram;
	SwitchMaterial tapProgramToChange;
	SwitchMaterial showExtra1;
	SwitchMaterial showExtra2;
	SwitchMaterial showExtra3;
	SwitchMaterial showExtra4;
	SwitchMaterial showExtra5;
	TextView headerZebra;
	SwitchMaterial showScannerStatus;
	SwitchMaterial dontShowCodeWhenNotFound;
	SwitchMaterial showBottomNavigation;
	SwitchMaterial allowAddGuestToProgram;
	SwitchMaterial showKeyboardInBottombar;
	SwitchMaterial openBarcodescanner;
	SwitchMaterial frontpage;
	SwitchMaterial checkinOnScan;
	SwitchMaterial noProgramWarning;
	SwitchMaterial noDoubleCheckin;
	SwitchMaterial checkout;
	TextView databaseInfo;
	TextView timezoneInfo;
	SwitchMaterial liveMode;
	SwitchMaterial scanUnknownPersons;
	SwitchMaterial retryLoadProgram;
	SwitchMaterial keepon;
	ViewGroup settingsView;
	SwitchMaterial enablePincode;
	TextView headerDebug;
	SwitchMaterial debugOff;
	SwitchMaterial disablePincodeInDebugMode;
	/**
	 * Not reset by initViews, so taps keep adding up across layout rebuilds; it goes back to 0
	 * only after the tenth tap.
	 */
	int debugClickCounter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before onResume, so databaseInfo is already assigned when onResume refreshes the
		// panel.
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Asks the Android backup service to schedule a backup of the app's data, because toggles
		// on this screen may have changed stored values.
		new BackupManager(getApplicationContext()).dataChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Recounts rows each time the screen returns, since other screens may have changed the
		// database in the meantime.
		showDatabaseInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code is ignored here beyond the super call.
		switch (requestCode) {
			case REQUEST_CODE_ENABLE:
				if (resultCode == RESULT_OK) {
					settings.setEnablePinCode(true);
				}
				// Rebuilding from stored settings makes the switch follow the real state, so a
				// cancelled PIN dialog flips the switch back.
				initViews();
				break;
			case REQUEST_CODE_DISABLE:
				if (resultCode == RESULT_OK) {
					settings.setEnablePinCode(false);
				}
				initViews();
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, known or not, ends in returning true, so the event is always reported as
		// handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.menuResetSettings:
				resetSettings();
				break;

			case R.id.menuReset:
				reset();
				break;

			case R.id.menuSave:
				saveSettings();
				break;

			case R.id.menuEmail:
				startActivity(new Intent(getApplicationContext(), MailActivity.class));
				break;

			case R.id.menuSetAsLauncher:
				resetPreferredLauncherAndOpenChooser(getApplicationContext());
				break;
		}
		return true;
	}

	private void initViews() {
		// Replacing the content view discards all old views and their listeners, so each switch
		// below is looked up, seeded and wired again from scratch.
		setContentView(R.layout.activity_settings);

		settingsView = findViewById(R.id.settings);
		headerDebug = findViewById(R.id.header_debug);

		vibrate = findViewById(R.id.vibrate);
		// The stored value is applied before the listener is attached, so seeding the switch does
		// not trigger a write back to settings.
		vibrate.setChecked(settings.getVibrate());
		vibrate.setOnCheckedChangeListener((buttonView, value) -> settings.setVibrate(value));

		// Gibt ein Signal
		beep = findViewById(R.id.beep);
		beep.setChecked(settings.getBeep());
		beep.setOnCheckedChangeListener((buttonView, value) -> settings.setBeep(value));

		// Spielt ein Tonsignal ab
		sound = findViewById(R.id.sound);
		sound.setChecked(settings.getSound());
		sound.setOnCheckedChangeListener((buttonView, value) -> settings.setSound(value));

		keepon = findViewById(R.id.keepon);
		keepon.setChecked(settings.getKeepOn());
		keepon.setOnCheckedChangeListener((buttonView, value) -> settings.setKeepOn(value));

		reverse = findViewById(R.id.reverse);
		reverse.setChecked(settings.getReverse());
		reverse.setOnCheckedChangeListener((buttonView, value) -> settings.setReverse(value));

		reverseIso14443 = findViewById(R.id.reverse_iso14443);
		reverseIso14443.setChecked(settings.getReverseIso14443());
		reverseIso14443.setOnCheckedChangeListener((buttonView, value) -> settings.setReverseIso14443(value));

		reverseIso15693 = findViewById(R.id.reverse_iso15693);
		reverseIso15693.setChecked(settings.getReverseIso15693());
		reverseIso15693.setOnCheckedChangeListener((buttonView, value) -> settings.setReverseIso15693(value));

		// Externer Scanner angeschlossen
		externalScanner = findViewById(R.id.external_scanner);
		externalScanner.setChecked(settings.getExternalScanner());
		// The external scanner and the camera flash exclude each other. Turning this on unchecks
		// the flash, whose own listener stores false, disables the always-on switch and unchecks
		// it, which in turn stores false. The second setChecked(false) then finds the switch
		// already off and fires nothing. Turning it off changes nothing else.
		externalScanner.setOnCheckedChangeListener((buttonView, value) -> {
			settings.setExternalScanner(value);
			if (value) {
				// Blitz ausschalten
				scanviewFlash.setChecked(false);
				// Dauerblitz ausschalten
				scanviewFlashAlwaysOn.setChecked(false);
			}
		});

		// Blitz für die Kamerascanner
		scanviewFlash = findViewById(R.id.scanview_flash);
		scanviewFlash.setChecked(settings.getScanviewFlash());
		// Turning the flash on enables the always-on switch and unchecks the external scanner,
		// whose listener stores false. Turning it off disables the always-on switch and clears it
		// through that switch's own listener.
		scanviewFlash.setOnCheckedChangeListener((buttonView, value) -> {
			settings.setScanviewFlash(value);
			scanviewFlashAlwaysOn.setEnabled(value);
			if (!value) {
				scanviewFlashAlwaysOn.setChecked(false);
			} else {
				externalScanner.setChecked(false);
			}
		});

		// Blitz dauerhaft an
		scanviewFlashAlwaysOn = findViewById(R.id.scanview_flash_always_on);
		scanviewFlashAlwaysOn.setChecked(settings.getScanviewFlashAlwaysOn());
		// The always-on switch can be changed only while the flash setting is on.
		scanviewFlashAlwaysOn.setEnabled(settings.getScanviewFlash());
		scanviewFlashAlwaysOn.setOnCheckedChangeListener((buttonView, value) -> {
			settings.setScanviewFlashAlwaysOn(value);
			if (value) {
				externalScanner.setChecked(false);
			}
		});

		openBarcodescanner = findViewById(R.id.open_barcodescanner);
		openBarcodescanner.setChecked(settings.getOpenBarcodescanner());
		openBarcodescanner.setOnCheckedChangeListener((buttonView, value) -> settings.setOpenBarcodescanner(value));

		// Meldung einblenden
		toast = findViewById(R.id.toast);
		toast.setChecked(settings.getToast());
		toast.setOnCheckedChangeListener((buttonView, value) -> settings.setToast(value));

		frontpage = findViewById(R.id.frontpage);
		// The label resource is a format string, and 10 is filled into its placeholder.
		frontpage.setText(String.format(getString(R.string.label_frontpage), 10));
		frontpage.setChecked(settings.getFrontpage());
		frontpage.setOnCheckedChangeListener((buttonView, value) -> settings.setFrontpage(value));

		searchCompany = findViewById(R.id.searchCompany);
		searchCompany.setChecked(settings.getSearchCompany());
		searchCompany.setOnCheckedChangeListener((buttonView, value) -> settings.setSearchCompany(value));

		showTitleHonor = findViewById(R.id.title_honor);
		showTitleHonor.setChecked(settings.getShowTitleHonor());
		showTitleHonor.setOnCheckedChangeListener((buttonView, value) -> settings.setShowTitleHonor(value));

		// Kompaktmodus
		hideProgram = findViewById(R.id.hide_program);
		hideProgram.setChecked(settings.getCompactMode());
		hideProgram.setOnCheckedChangeListener((buttonView, value) -> settings.setCompactMode(value));

		// Tipp auf dem Program um es zu wechseln
		tapProgramToChange = findViewById(R.id.tap_program_to_change);
		tapProgramToChange.setChecked(settings.getTapProgramToChange());
		tapProgramToChange.setOnCheckedChangeListener((buttonView, value) -> settings.setTapProgramToChange(value));

		// Extra1 anzeigen
		showExtra1 = findViewById(R.id.extra1);
		showExtra1.setChecked(settings.getShowExtra1());
		showExtra1.setOnCheckedChangeListener((buttonView, value) -> settings.setShowExtra1(value));

		// Extra2 anzeigen
		showExtra2 = findViewById(R.id.extra2);
		showExtra2.setChecked(settings.getShowExtra2());
		showExtra2.setOnCheckedChangeListener((buttonView, value) -> settings.setShowExtra2(value));

		// Extra3 anzeigen
		showExtra3 = findViewById(R.id.extra3);
		showExtra3.setChecked(settings.getShowExtra3());
		showExtra3.setOnCheckedChangeListener((buttonView, value) -> settings.setShowExtra3(value));

		// Extra4 anzeigen
		showExtra4 = findViewById(R.id.extra4);
		showExtra4.setChecked(settings.getShowExtra4());
		showExtra4.setOnCheckedChangeListener((buttonView, value) -> settings.setShowExtra4(value));

		// Extra5 anzeigen
		showExtra5 = findViewById(R.id.extra5);
		showExtra5.setChecked(settings.getShowExtra5());
		showExtra5.setOnCheckedChangeListener((buttonView, value) -> settings.setShowExtra5(value));

		// Zebra
		headerZebra = findViewById(R.id.header_zebra);
		// The Zebra header and the scanner status switch are shown only when DeviceHelper reports
		// a Zebra device; elsewhere they are hidden but still seeded and wired.
		headerZebra.setVisibility(DeviceHelper.isZebra() ? View.VISIBLE : View.GONE);

		// Status des Zebra Scanners anzeigen
		showScannerStatus = findViewById(R.id.scanner_status);
		showScannerStatus.setChecked(settings.getShowScannerStatus());
		showScannerStatus.setOnCheckedChangeListener((buttonView, value) -> settings.setShowScannerStatus(value));
		showScannerStatus.setVisibility(DeviceHelper.isZebra() ? View.VISIBLE : View.GONE);

		dontShowCodeWhenNotFound = findViewById(R.id.dont_show_code_when_not_found);
		dontShowCodeWhenNotFound.setChecked(settings.getDontShowCodeWhenNotFound());
		dontShowCodeWhenNotFound.setOnCheckedChangeListener((buttonView, value) -> settings.setDontShowCodeWhenNotFound(value));

		// Bottom Navigation anzeigen
		showBottomNavigation = findViewById(R.id.show_bottom_navigation);
		showBottomNavigation.setChecked(settings.getShowBottomNavigation());
		showBottomNavigation.setOnCheckedChangeListener((buttonView, value) -> settings.setShowBottomNavigation(value));

		// Erlauben Gäste zu einem Programm hinzuzufügen
		allowAddGuestToProgram = findViewById(R.id.allow_add_guest_to_program);
		allowAddGuestToProgram.setChecked(settings.getAllowAddGuestToProgram());
		allowAddGuestToProgram.setOnCheckedChangeListener((buttonView, value) -> settings.setAllowAddGuestToProgram(value));

		// Check-in direkt beim Scannen
		checkinOnScan = findViewById(R.id.checkin_on_scan);
		checkinOnScan.setChecked(settings.getCheckinOnScan());
		checkinOnScan.setOnCheckedChangeListener((buttonView, value) -> settings.setCheckinOnScan(value));

		// Fehlermeldung wenn der Gast kein Program hat
		noProgramWarning = findViewById(R.id.no_program_warning);
		noProgramWarning.setChecked(settings.getNoProgramWarning());
		noProgramWarning.setOnCheckedChangeListener((buttonView, value) -> settings.setNoProgramWarning(value));

		// Mehrfaches Einchecken verhindern
		noDoubleCheckin = findViewById(R.id.no_double_checkin);
		noDoubleCheckin.setChecked(settings.getNoDoubleCheckin());
		noDoubleCheckin.setOnCheckedChangeListener((buttonView, value) -> settings.setNoDoubleCheckin(value));

		// Auschecken erlauben
		checkout = findViewById(R.id.checkout);
		checkout.setChecked(settings.getCheckout());
		checkout.setOnCheckedChangeListener((buttonView, value) -> settings.setCheckout(value));

		// Online Modus
		liveMode = findViewById(R.id.live_mode);
		liveMode.setChecked(settings.getLiveMode());
		liveMode.setOnCheckedChangeListener((buttonView, value) -> settings.setLiveMode(value));

		scanUnknownPersons = findViewById(R.id.scanUnknownPersons);
		scanUnknownPersons.setChecked(settings.getScanUnknownPersons());
		scanUnknownPersons.setOnCheckedChangeListener((buttonView, value) -> settings.setScanUnknownPersons(value));

		retryLoadProgram = findViewById(R.id.retry_load_program);
		retryLoadProgram.setChecked(settings.getRetryLoadProgram());
		retryLoadProgram.setOnCheckedChangeListener((buttonView, value) -> settings.setRetryLoadProgram(value));

		showKeyboardInBottombar = findViewById(R.id.showKeyboardInBottombar);
		showKeyboardInBottombar.setChecked(settings.getShowKeyboardInBottombar());
		showKeyboardInBottombar.setOnCheckedChangeListener((buttonView, value) -> settings.setShowKeyboardInBottombar(value));

		enablePincode = findViewById(R.id.enablePincode);
		enablePincode.setChecked(settings.getEnablePinCode());
        // The switch can be touched only in debug mode or while no PIN is set, so an active PIN
        // cannot be switched off from here outside debug mode.
        enablePincode.setEnabled(checkDisablePin());
		enablePincode.setOnCheckedChangeListener((buttonView, value) -> {
			// The switch does not store the value itself; the PIN screen runs first and
			// onActivityResult decides whether the new state is kept.
			Intent intent = new Intent(getApplicationContext(), PinCodeActivity.class);
			if (value) {
				intent.putExtra(LockManager.AppLock.EXTRA_TYPE, LockManager.AppLock.ENABLE_PINLOCK);
				startActivityForResult(intent, REQUEST_CODE_ENABLE);
			} else {
				intent.putExtra(LockManager.AppLock.EXTRA_TYPE, LockManager.AppLock.DISABLE_PINLOCK);
				startActivityForResult(intent, REQUEST_CODE_DISABLE);
			}
		});

		// Zehnmaliges Tippen auf die Überschrift schaltet den Debug-Modus um
		TextView headerGeneral = findViewById(R.id.header_general);
		headerGeneral.setOnClickListener(v -> {
			// Every tap is logged with the running count, so progress toward the tenth tap shows
			// in the log.
			debugClickCounter++;
			Log.i(Config.LOG_TAG, getString(R.string.debug) + " " + debugClickCounter);
			// Only the tenth tap flips the stored debug flag and rebuilds the screen, which shows
			// or hides the debug section.
			if (debugClickCounter == 10) {
				settings.setDebug(!settings.getDebug());
				settingsView.invalidate();
				initViews();
				// The message names the new state, and the action label names the opposite one.
				// Its action flips the flag back and rebuilds again, giving an undo.
				showSnackbar(getString(settings.getDebug() ? R.string.debug_on : R.string.debug_off), getString(settings.getDebug() ? R.string.debug_off : R.string.debug_on), v1 -> {
					settings.setDebug(!settings.getDebug());
					settingsView.invalidate();
					initViews();
				});
				// Resetting here means the next toggle needs another ten taps.
				debugClickCounter = 0;
			}
		});

		// The debug section shows only in debug mode, which the ten taps above turn on.
		headerDebug.setVisibility(settings.getDebug() ? View.VISIBLE : View.GONE);
		debugOff = findViewById(R.id.debug_off);
		debugOff.setVisibility(settings.getDebug() ? View.VISIBLE : View.GONE);
		disablePincodeInDebugMode = findViewById(R.id.disable_pincode_in_debugmode);
		disablePincodeInDebugMode.setVisibility(settings.getDebug() ? View.VISIBLE : View.GONE);
		disablePincodeInDebugMode.setChecked(settings.getDisablePincodeInDebugMode());
		disablePincodeInDebugMode.setOnCheckedChangeListener((buttonView, value) -> settings.setDisablePincodeInDebugMode(value));
		// The debug-off switch is wired only in debug mode; turning it off clears the flag and
		// rebuilds, which hides this section.
		if (settings.getDebug()) {
			debugOff.setChecked(settings.getDebug());
			debugOff.setOnCheckedChangeListener((buttonView, value) -> {
				settings.setDebug(value);
				settingsView.invalidate();
				initViews();
			});
		}

		databaseInfo = findViewById(R.id.database_info);
		// A rebuilt screen shows the counts again at once, not only after the next resume.
		showDatabaseInfo();
		timezoneInfo = findViewById(R.id.timezone_info);
		// Any exception while building the time zone text hides the row instead of stopping the
		// screen from being built.
		try {
			String timezoneText = String.format(
				Locale.getDefault(),
				getString(R.string.timezone_info),
				DateTimeHelper.getTimeZone(),
				DateTimeHelper.getDateTimeUTC(),
				DateTimeHelper.getOffsetMinutesAsString()
			);
			// The string resource holds HTML markup, so it is rendered rather than shown as plain
			// text.
			timezoneInfo.setText(Html.fromHtml(timezoneText, Html.FROM_HTML_MODE_LEGACY));
		} catch (Exception e) {
			timezoneInfo.setVisibility(View.GONE);
			e.printStackTrace();
		}

		setTitle(R.string.settings);
		// The action bar may be absent depending on the theme, so each call is guarded.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		}
	}

	private void saveSettings() {
		// Each switch listed here, except the debug flag, is also stored by its own listener at
		// toggle time; this writes the listed values again in one pass before closing.
		settings.setVibrate(vibrate.isChecked());
		settings.setBeep(beep.isChecked());
		settings.setSound(sound.isChecked());
		settings.setToast(toast.isChecked());
		settings.setKeepOn(keepon.isChecked());
		settings.setReverse(reverse.isChecked());
		settings.setReverseIso14443(reverseIso14443.isChecked());
		settings.setReverseIso15693(reverseIso15693.isChecked());
		settings.setScanviewFlash(scanviewFlash.isChecked());
		settings.setOpenBarcodescanner(openBarcodescanner.isChecked());
		settings.setFrontpage(frontpage.isChecked());
		settings.setSearchCompany(searchCompany.isChecked());
		settings.setShowTitleHonor(showTitleHonor.isChecked());
		settings.setCheckinOnScan(checkinOnScan.isChecked());
		settings.setNoProgramWarning(noProgramWarning.isChecked());
		settings.setNoDoubleCheckin(noDoubleCheckin.isChecked());
		settings.setCheckout(checkout.isChecked());
		settings.setLiveMode(liveMode.isChecked());
		settings.setScanUnknownPersons(scanUnknownPersons.isChecked());
		settings.setRetryLoadProgram(retryLoadProgram.isChecked());
		settings.setShowScannerStatus(showScannerStatus.isChecked());
		settings.setDontShowCodeWhenNotFound(dontShowCodeWhenNotFound.isChecked());
		settings.setShowBottomNavigation(showBottomNavigation.isChecked());
		settings.setAllowAddGuestToProgram(allowAddGuestToProgram.isChecked());
		settings.setShowKeyboardInBottombar(showKeyboardInBottombar.isChecked());
		// The debug flag is taken from the debug-off switch, whose listener exists only while
		// debug mode is on.
		settings.setDebug(debugOff.isChecked());
		settings.setDisablePincodeInDebugMode(disablePincodeInDebugMode.isChecked());

		// Closing the screen triggers onPause, which requests the backup.
		finish();
	}

	/**
	 * Deletes the local data and resets the event configuration.
	 */
	private void reset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only a positive answer acts; the negative case returns without changes.
		DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Guest, Program and GuestProgram rows are removed through the persistence
					// library's deleteAll for each type.
					Guest.deleteAll(Guest.class);
					Program.deleteAll(Program.class);
					GuestProgram.deleteAll(GuestProgram.class);
					// The event and program selections go back to 0, and the server address is
					// cleared to null along with the configured flag.
					settings.setProgram(0L);
					settings.setEventId(0L);
					settings.setUrl(null);
					settings.setDebug(false);
					settings.setConfigured(false);
                    // Removes the stored app lock, so no PIN is requested after the reset, and
                    // shows the PIN switch off and free again.
                    LockManager.getInstance().getAppLock().disableAndRemoveConfiguration();
                    settings.setEnablePinCode(false);
                    // Rebuilding makes the cleared debug and PIN state show at once, including
                    // hiding the debug section.
                    initViews();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		};
		// The question is the menu label with a question mark added, answered with the platform's
		// yes and no strings.
		builder.setMessage(getText(R.string.menuReset) + "?").setTitle(R.string.app_name).setPositiveButton(getText(android.R.string.yes), dialogClickListener).setNegativeButton(getText(android.R.string.no), dialogClickListener).show();
	}

	private void resetSettings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Wipes all stored settings, so every getter used in initViews returns its
					// default afterwards.
					settings.clear();
					// Shows the defaults, so a later save does not write the old states back.
					initViews();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		};
		builder.setMessage(getText(R.string.menuResetSettings) + "?").setTitle(R.string.app_name).setPositiveButton(getText(android.R.string.yes), dialogClickListener).setNegativeButton(getText(android.R.string.no), dialogClickListener).show();
	}

	/**
	 * Check if pin code can be changed
	 *
	 * @return true in debug mode or while no pin code is enabled
	 */
	private boolean checkDisablePin() {
		// Reads the debug flag through isDebug, while the rest of this screen uses getDebug.
		return settings.isDebug() || !settings.getEnablePinCode();
	}

	/**
	 * Shows database info.
	 */
	private void showDatabaseInfo() {
		// Builds one multi-line text: time zones, event id and title, row counts per table, then
		// upload counters.
		StringBuilder info = new StringBuilder();
		// Zeitzonen
		info.append("Device Timezone: ").append(DateTimeHelper.getTimeZone()).append("\n");
		info.append("Event Timezone: ").append(settings.getTimezone()).append("\n");
		// Eventinfo
		info.append("Event ID: ").append(settings.getEventId()).append("\n");
		info.append("Event Name: ").append(settings.getEventTitle()).append("\n");
		// Each count is a separate query on that type's table.
		info.append("\nCategory: ").append(Category.count(Category.class)).append("\n");
		info.append("Program: ").append(Program.count(Program.class)).append("\n");
		info.append("Guest: ").append(Guest.count(Guest.class)).append("\n");
		info.append("GuestProgram: ").append(GuestProgram.count(GuestProgram.class)).append("\n");
		// Counter
		int toUpload = 0;
		int transfered = 0;
		// Loads every GuestProgram row into memory and checks both flags on each row separately,
		// so a row can count in both totals. For example, three rows with upload set on two and
		// transferred set on one give "To upload: 2" and "Transferred: 1".
		for (GuestProgram guestProgram : GuestProgram.listAll(GuestProgram.class)) {
			if (guestProgram.getUpload()) {
				toUpload++;
			}
			if (guestProgram.getTransfered()) {
				transfered++;
			}
		}
		info.append("\nTo upload: ").append(toUpload).append("\n");
		info.append("Transferred: ").append(transfered).append("\n");
		// The guard covers a call made before initViews has assigned the text view; the text is
		// built either way.
		if (databaseInfo != null) {
			databaseInfo.setText(info);
		}
	}
}
