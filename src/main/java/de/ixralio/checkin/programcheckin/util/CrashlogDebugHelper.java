package de.ixralio.checkin.programcheckin.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends crash reports to crashlog.txt in the app's folder on the external storage.
 */
public class CrashlogDebugHelper {

    public static final String FILE_NAME = "crashlog.txt";

    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static File getLogFile(Context context) {
        return new File(context.getExternalFilesDir(null), FILE_NAME);
    }

    /**
     * False when the text could not be written.
     */
    public static boolean saveLog(Context context, String text) {
        try (FileWriter writer = new FileWriter(getLogFile(context), true)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
