/*
 * Feeds a list view with guests, one row each, showing a status icon for the guest in one program,
 * the full name, the pco text and a check-in time. Each row looks up the guest's record for the
 * program given at construction. A per-row holder keeps the row's views, so recycled rows skip the
 * findViewById lookups.
 */
package de.ixralio.checkin.programcheckin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;
import de.ixralio.checkin.programcheckin.util.Settings;

import java.util.List;

public class GuestListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Guest> guests;
    private final LayoutInflater inflater;
    private final Settings settings;
    /**
     * Program id whose guest records decide each row's icon and time; it is fixed for the life of
     * the adapter.
     */
    private final long program;

    public GuestListAdapter(Context context, List<Guest> guests, long program) {
        this.context = context;
        this.guests = guests;
        this.program = program;
        this.settings = new Settings(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return guests.size();
    }

    @Override
    public Object getItem(int position) {
        return guests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are guest ids, not list positions.
        return guests.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Guest guest = (Guest) getItem(position);
        ViewHandler viewHandler;

        // New rows are inflated once and their views stored in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_list_item, parent, false);

            viewHandler = new ViewHandler();
            viewHandler.row = convertView.findViewById(R.id.row);
            viewHandler.gst = convertView.findViewById(R.id.gst);
            viewHandler.name = convertView.findViewById(R.id.name);
            viewHandler.pco = convertView.findViewById(R.id.pco);
            viewHandler.ts = convertView.findViewById(R.id.ts);

            convertView.setTag(viewHandler);

        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }

        String name = guest.getFullName(context);

        GuestProgram gp = GuestProgram.getById(guest.getGid(), program);

        // Icon rule: a record marked present gives allow; a record not present gives confirmed; no
        // record gives deny when the no-program warning setting is on, and confirmed otherwise.
        int res = R.mipmap.icon_flat_512_confirmed;
        if (gp != null && gp.getPresent()) {
            res = R.mipmap.icon_flat_512_allow;
        } else if (gp == null) {

            if (settings.getNoProgramWarning())
                res = R.mipmap.icon_flat_512_deny;
        }

        viewHandler.gst.setImageDrawable(ContextCompat.getDrawable(context, res));
        viewHandler.name.setText(name);
        viewHandler.pco.setText(guest.getPco());
        viewHandler.ts.setText(gp != null ? gp.getCheckinTime(context) : "");

        // The time line is hidden when there is no record or its check-in time is empty, so rows
        // of guests not yet checked in leave no blank gap.
        viewHandler.ts.setVisibility(gp == null || gp.getCheckinTime(context).isEmpty() ? View.GONE : View.VISIBLE);

        return convertView;

    }

    private static class ViewHandler {
        LinearLayout row;
        ImageView gst;
        TextView name;
        TextView pco;
        TextView ts;
    }
}
