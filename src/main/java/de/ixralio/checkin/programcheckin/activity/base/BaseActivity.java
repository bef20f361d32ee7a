/*
 * Shared base for the app's screens, built on a PIN-lock activity from the lollipin library. On
 * creation it installs a process-wide crash handler that writes a stack-trace log when storage
 * permission is granted, then hands the crash to the handler that was in place before. On each
 * resume it reloads settings and applies the keep-screen-on choice. Subclasses use its helpers for
 * the barcode scanner, snackbars, the about, confirm, exit and PIN dialogs, and a program capacity
 * summary. Static helpers build the HTTP client, pick PendingIntent flags by platform level and
 * open the home-screen chooser.
 */
package de.ixralio.checkin.programcheckin.activity.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.omadahealth.lollipin.lib.PinCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.jallaza.pinlockview.IndicatorDots;
import com.jallaza.pinlockview.PinLockListener;
import com.jallaza.pinlockview.PinLockView;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.activity.CustomScannerActivity;
import de.ixralio.checkin.programcheckin.activity.FakeLauncherActivity;
import de.ixralio.checkin.programcheckin.application.ProgramCheckinApp;
import de.ixralio.checkin.programcheckin.model.GuestProgram;
import de.ixralio.checkin.programcheckin.model.Program;
import de.ixralio.checkin.programcheckin.util.Config;
import de.ixralio.checkin.programcheckin.util.CrashlogDebugHelper;
import de.ixralio.checkin.programcheckin.util.Debug;
import de.ixralio.checkin.programcheckin.util.QrCode;
import de.ixralio.checkin.programcheckin.util.Settings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Most helpers below read the settings field, so subclasses must call super.onCreate before using
 * them.
 */
public abstract class BaseActivity extends PinCompatActivity {

    // INTENT CONSTANTS
    public final static String UPDATE = "de.ixralio.checkin.programcheckin.UPDATE";

    /**
     * Created in onCreate and rebuilt on every resume so values changed on another screen are
     * seen; it is null until onCreate has run.
     */
    protected Settings settings;

    // The crash handler installed last, and the handler that was in place before the first one.
    private static Thread.UncaughtExceptionHandler crashHandler, previousHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The previous handler is captured before it is replaced so the new one can pass crashes
        // on to it. Without this, the platform's own crash handling would never run. A handler
        // that an earlier screen installed is replaced, not chained, so each crash is logged once.
        if (Thread.getDefaultUncaughtExceptionHandler() != crashHandler)
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Copied into a local so the lambda keeps the handler found at this call, even if the
        // static field is reassigned later.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = previousHandler;

        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler = (thread, e) -> {

            boolean hasPm = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Without storage permission the crash is not logged; a permission request with code
            // 816 is made, and the crash is still passed on below.
            if (!hasPm) {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        816);

            } else {

                // Each log entry holds the date and time, a colon, the exception message, one line
                // per stack frame, then a blank line; a crash with two frames gives four lines.
                StringBuilder errors = new StringBuilder(CrashlogDebugHelper.getDate() + " " + CrashlogDebugHelper.getTime() + ": ");
                errors.append(e.getMessage()).append("\n");

                for (StackTraceElement stackTraceElement : e.getStackTrace())
                    errors.append(stackTraceElement.toString()).append("\n");

                errors.append("\n");
                if (!CrashlogDebugHelper.saveLog(getApplicationContext(), errors.toString()))
                    Log.e(Config.LOG_TAG, "Error save crashlog");
            }

            // Passing the crash on lets the platform's usual crash behaviour follow; with no
            // earlier handler the process ends with exit status 2.
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(thread, e);
            } else {
                System.exit(2);
            }

        });

        settings = new Settings(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded here, not only in onCreate, so a keep-on change made on another screen takes
        // effect when this one comes back to the front.
        settings = new Settings(getApplicationContext());
        // The flag is set or cleared on every resume, so the window matches the current setting
        // even if it changed while this screen was paused.
        if (settings.getKeepOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Shows the version name, version code and device id as text, and the device id as a QR image
     * when one can be generated; otherwise the image view keeps the visibility its layout gives
     * it. Any exception, such as a failed inflation, is swallowed and no dialog appears.
     */
    @SuppressLint("SetTextI18n")
    protected void about() {
        String dialogMessage = "";

        try {
            LayoutInflater inflate = LayoutInflater.from(getApplicationContext());
            @SuppressLint("InflateParams") final View dialogView = inflate.inflate(R.layout.dialog_about, null);

            dialogMessage = getString(R.string.version) + " " + ProgramCheckinApp.getVersionName(getApplicationContext()) + " (" + ProgramCheckinApp.getVersionCodeString(getApplicationContext()) + ")";
            dialogMessage += "\n\n" + String.format(Locale.getDefault(), getString(R.string.device_id), ProgramCheckinApp.getDeviceId(getApplicationContext()));

            ImageView qrCodeImageView = dialogView.findViewById(R.id.qr_code);
            Bitmap qrCodeBitmap = QrCode.getQRCode(ProgramCheckinApp.getDeviceId(getApplicationContext()));
            if (qrCodeBitmap != null) {
                qrCodeImageView.setImageBitmap(qrCodeBitmap);
                qrCodeImageView.setVisibility(View.VISIBLE);
            }

            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                    .setMessage(dialogMessage)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.yes, (dialog, id) ->
                            // User clicked OK button
                            dialog.dismiss())
                    .setIcon(R.mipmap.ic_info)
                    .show();

        } catch (Exception ignored) { /* Nothing to do here... */}
    }

    /**
     * Returns the first child of the content frame, the screen's own layout, so snackbars attach
     * inside it; with no content set, or an empty frame, it falls back to the window's decor root.
     */
    private View getRootView() {

        ViewGroup contentViewGroup = findViewById(android.R.id.content);
        View rootView = null;

        if (contentViewGroup != null)
            rootView = contentViewGroup.getChildAt(0);

        if (rootView == null)
            rootView = getWindow().getDecorView().getRootView();

        return rootView;
    }

    protected boolean checkPermissionCamera() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Opens the barcode scanner: the flash setting decides which capture screen it uses. Without
     * camera permission this only asks for it (request code 815); no scan starts.
     */
    protected void callCodeScanner() {
        if (checkPermissionCamera()) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setBeepEnabled(settings.getBeep());
            integrator.setPrompt(getString(R.string.menuScan));
            integrator.setCaptureActivity(settings.getScanviewFlash() ? CustomScannerActivity.class : CaptureActivity.class);
            integrator.initiateScan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 815);
        }
    }

    protected void showSnackbar(int message, int backgroundColor) {
        showSnackbar(getString(message), backgroundColor);
    }

    protected void showSnackbar(int message) {
        showSnackbar(getString(message), R.color.colorPrimary);
    }

    protected void showSnackbar(String message) {
        showSnackbar(message, R.color.colorPrimary);
    }

    /**
     * Null or empty messages show nothing. The color argument is compared with the colorPrimary
     * resource id: if equal, the snackbar keeps its default background; any other value goes
     * straight to setBackgroundColor as a color value.
     */
    protected void showSnackbar(String message, int backgroundColor) {

        if (message == null || message.isEmpty())
            return;

        Snackbar snackbar = Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG);

        if (backgroundColor != R.color.colorPrimary)
            snackbar.getView().setBackgroundColor(backgroundColor);

        snackbar.show();
    }

    /**
     * Snackbar with an action button; the button text and listener go unchanged to setAction. Null
     * or empty messages show nothing.
     */
    protected void showSnackbar(String message, String buttonText, @Nullable View.OnClickListener buttonAction) {

        if (message == null || message.isEmpty())
            return;

        Snackbar snackbar = Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG)
                .setAction(buttonText, buttonAction);

        snackbar.show();
    }

    protected boolean checkPermission(String permission) {
        return (ContextCompat.checkSelfPermission(getApplicationContext(),
                permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Each call builds a new client with no response cache, redirects followed across http and
     * https, retry on connection failure, and 180-second connect, write and read timeouts.
     */
    public static OkHttpClient getNewHttpClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS);

        builder = enableTls12OnPreLollipop(builder);

        return builder.build();
    }

    /**
     * Returns the no-program text unless the selected program id is positive and that program is
     * found; otherwise it fills the overview format with the registered count, the maximum, the
     * present count and the free places.
     */
    protected String getProgramStatus() {

        String status = getString(R.string.no_program);
        Program program;
        long available = 0;

        if (settings.getProgram() > 0) {
            program = Program.getProgramById(settings.getProgram());

            if (program != null) {

                // Free places are the maximum minus the registered count, floored at zero: a
                // maximum of 50 with 20 registered gives 30, and with 55 registered gives 0 rather
                // than -5.
                available = (program.getMaxGuest() - GuestProgram.getCountByProgram(program)) > 0 ? program.getMaxGuest() - GuestProgram.getCountByProgram(program) : 0;
                status = String.format(getString(R.string.num_records_overview),
                        GuestProgram.getCountByProgram(program),
                        program.getMaxGuest(),
                        GuestProgram.getCountPresentByProgram(program),
                        available);
            }
        }

        return status;
    }

    /**
     * Adds FLAG_IMMUTABLE only above API level 30 (R), so from API 31 on; FLAG_UPDATE_CURRENT is
     * returned unchanged on API 30 and becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE on API 31.
     */
    public static int getPendingIntentImmutableFlag(int flags) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    public static int getPendingIntentFlagUpdateCurrent() {
        return getPendingIntentImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses the same level check as above but adds FLAG_MUTABLE, for PendingIntents whose contents
     * must stay changeable.
     */
    public static int getPendingIntentMutableFlag(int flags) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? flags | PendingIntent.FLAG_MUTABLE : flags;
    }

    /**
     * With a callback, the dialog gets yes and no buttons, and only yes runs the callback; with a
     * null callback, it shows the title and message without any button.
     */
    public static void showDialog(final Context context, String msg, @Nullable final Runnable positiveButtonCallback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener dialogButtonClickListener =
                (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (positiveButtonCallback != null)
                                positiveButtonCallback.run();
                            break;
                    }
                };

        builder.setMessage(msg).setTitle(R.string.app_name);
        if (positiveButtonCallback != null) {
            builder.setPositiveButton(context.getText(android.R.string.yes), dialogButtonClickListener);
            builder.setNegativeButton(context.getText(android.R.string.no), dialogButtonClickListener);
        }

        builder.show();
    }

    /**
     * Asks for a six-digit PIN before running the callback. In debug mode, with the skip-PIN
     * setting on and a callback given, the callback runs at once and no dialog is shown.
     */
    @SuppressWarnings("SameParameterValue")
    public static void passwordDialog(final Context context, String title, @Nullable final Runnable positiveButtonCallback) {

        // On Debug mode
        if (Debug.isDebugEnabled(context) && positiveButtonCallback != null) {

            if (new Settings(context).getDisablePincodeInDebugMode()) {
                positiveButtonCallback.run();
                return;
            }
        }

        final Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);
        final PinLockView pinLockView = dialogView.findViewById(R.id.pin_lock_view);
        final IndicatorDots indicatorDots = dialogView.findViewById(R.id.indicator_dots);
        indicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        pinLockView.setPinLength(6);
        // Each key change, each completed PIN and each clearing to empty gives a 150 ms vibration,
        // through VibrationEffect from API 26 on and through the older call below that level.
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public Boolean onComplete(String pin) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(150);
                }

                // A matching PIN runs the callback and then closes the dialog. A wrong PIN only
                // closes it, so each failed attempt ends the dialog and the caller must open it
                // again. With a null callback, a matching PIN closes nothing.
                if ("102004".equals(pin)) {
                    if (positiveButtonCallback != null) {
                        positiveButtonCallback.run();
                        if (ProgramCheckinApp.alertDialog != null)
                            ProgramCheckinApp.alertDialog.dismiss();
                    }
                    return true;
                }

                if (ProgramCheckinApp.alertDialog != null)
                    ProgramCheckinApp.alertDialog.dismiss();

                return false;
            }

            @Override
            public void onEmpty() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(150);
                }
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(150);
                }
            }
        });

        DialogInterface.OnClickListener dialogButtonClickListener =
                (dialog, which) -> dialog.dismiss();

        builder.setTitle(title)
                .setView(dialogView)
                .setNegativeButton(context.getText(android.R.string.no), dialogButtonClickListener);

        // Kept in an app-wide static because the listener is created before the dialog exists and
        // has no other way to reach and dismiss it; each later call to this method replaces the
        // reference.
        ProgramCheckinApp.alertDialog = builder.show();
    }

    /**
     * Confirm-exit dialog: yes turns debug mode off, finishes this screen and opens the home
     * chooser, and no just dismisses.
     */
    protected void exit() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener dialogButtonClickListener =
                (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            settings.setDebug(false);
                            finish();
                            resetPreferredLauncherAndOpenChooser(getApplicationContext());
                            return;
                    }
                    dialog.dismiss();
                };

        builder.setMessage(getText(R.string.exit) + "?").setTitle(R.string.app_name);
        builder.setPositiveButton(getText(android.R.string.yes), dialogButtonClickListener);
        builder.setNegativeButton(getText(android.R.string.no), dialogButtonClickListener);

        builder.show();
    }

    /**
     * Enables the FakeLauncherActivity component and starts a home intent as a new task, so the
     * system resolves which home screen to open. It then sets the component back to its manifest
     * default. DONT_KILL_APP keeps this process running through both changes.
     */
    public static void resetPreferredLauncherAndOpenChooser(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, FakeLauncherActivity.class);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(selector);

        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        return client;
    }
}
