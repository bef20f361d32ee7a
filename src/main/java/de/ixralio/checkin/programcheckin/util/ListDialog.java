/*
 * Shows the labels as rows of a dialog titled with the app name; tapping row n runs callbacks[n].
 */
package de.ixralio.checkin.programcheckin.util;

import android.app.AlertDialog;
import android.content.Context;

import de.ixralio.checkin.programcheckin.R;

/**
 * A dialog that lists labels; a tap runs the callback at the same index.
 */
public class ListDialog {

    private final Context context;
    private final String[] labels;
    /**
     * Must be at least as long as labels, or tapping a row past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Runnable[] callbacks;

    public ListDialog(Context context, String[] labels, Runnable[] callbacks) {
        this.context = context;
        this.labels = labels;
        this.callbacks = callbacks;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setItems(labels, (dialog, which) -> callbacks[which].run())
                .show();
    }
}
