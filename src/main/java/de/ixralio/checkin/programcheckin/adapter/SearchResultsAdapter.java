/*
 * Binds search-result rows from a database cursor. It builds the display name from the first and
 * last name columns with an optional title, and sets a status icon from the guest's record in the
 * program currently selected in settings.
 */
package de.ixralio.checkin.programcheckin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.model.GuestProgram;
import de.ixralio.checkin.programcheckin.util.Settings;

public class SearchResultsAdapter extends SimpleCursorAdapter {

    public SearchResultsAdapter(Context context, int layout, Cursor c,
                                String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        ImageView gstImg = view.findViewById(R.id.gst);
        TextView gstNameTextView = view.findViewById(R.id.name);
        TextView gstPCONTextView = view.findViewById(R.id.pco);

        // A new settings object is read for each bound row, so the selected program used below is
        // always the current one.
        Settings settings = new Settings(context);

        long gstId = cursor.getLong(cursor.getColumnIndex("gid"));
        String gstTitle = cursor.getString(cursor.getColumnIndex("pta"));
        // The title is added only when present and not empty; it then comes first, followed by a
        // space and the name as the guest_name string formats it.
        String name = String.format(context.getString(R.string.guest_name), cursor.getString(cursor.getColumnIndex("pfn")), cursor.getString(cursor.getColumnIndex("pln")));
        if (gstTitle != null && !gstTitle.isEmpty())
            name = gstTitle + " " + name;

        // Same icon rule as the guest list: a present record gives allow, a record not present
        // gives confirmed, and no record gives deny only when the warning setting is on.
        GuestProgram gp = GuestProgram.getById(gstId, settings.getProgram());
        int res = R.mipmap.icon_flat_512_confirmed;
        if (gp != null && gp.getPresent()) {
            res = R.mipmap.icon_flat_512_allow;
        } else if (gp == null) {

            if (settings.getNoProgramWarning())
                res = R.mipmap.icon_flat_512_deny;
        }

        gstImg.setImageDrawable(ContextCompat.getDrawable(context, res));

        gstNameTextView.setText(name);
        gstPCONTextView.setText(cursor.getString(cursor.getColumnIndex("pco")));
    }

}
