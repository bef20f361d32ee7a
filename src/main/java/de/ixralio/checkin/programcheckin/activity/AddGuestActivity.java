/*
 * Lists the guests who are not yet registered for the program stored in settings, and registers
 * the one that is tapped. onCreate sets up the shared list layout with pull-to-refresh and the
 * floating button turned off, then calls loadList(null). loadList builds a comma-separated gid
 * exclusion list from the program's GuestProgram rows, queries the guests and installs a fresh
 * adapter. Every change or submit in the search field calls loadList again. A tap saves a new
 * GuestProgram row for that guest and closes the page.
 */
package de.ixralio.checkin.programcheckin.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.activity.base.AppCompatListActivity;
import de.ixralio.checkin.programcheckin.adapter.GuestListAdapter;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;

import java.util.List;

/**
 * Lists the guests not registered for the selected program, or a search over them, and registers
 * the guest that is tapped for that program.
 */
public class AddGuestActivity extends AppCompatListActivity {

    /**
     * The list the current adapter was built from; click positions index it, so loadList always
     * replaces it together with the adapter.
     */
    private List<Guest> guestList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_list);

        setTitle(R.string.add_guest);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getListView().setEmptyView(findViewById(android.R.id.empty));
        findViewById(R.id.swipe_container).setEnabled(false);
        findViewById(R.id.fab).setVisibility(View.GONE);

        getListView().setOnItemClickListener((adapterView, view, position, id) -> {
            GuestProgram guestProgram = new GuestProgram();
            // The position indexes guestList directly, which holds because the adapter shows
            // exactly this list in the same order.
            guestProgram.setGid(guestList.get(position).getGid());
            guestProgram.setPid(settings.getProgram());
            // Registered, not checked in: no check-in time.
            guestProgram.setTimestamp(0);
            // Flags the new registration for the next sync, matching how check-ins are marked on
            // the scan page.
            guestProgram.setUpload(true);
            guestProgram.save();
            // The page closes after one registration, so the list is never refreshed here.
            finish();
        });

        loadList(null);
    }

    /**
     * The gids registered for the program, comma-separated; an empty list gives "NOT IN ()",
     * which matches every guest.
     */
    private void loadList(String search) {
        StringBuilder programIds = new StringBuilder();
        // Rows with gid 3 and then 7 give "3,7"; the separator is added only once the builder is
        // non-empty.
        for (GuestProgram guestProgram : GuestProgram.find(GuestProgram.class, "pid = ?", String.valueOf(settings.getProgram()))) {
            programIds.append(programIds.length() > 0 ? "," : "").append(guestProgram.getGid());
        }

        // An empty query (for example, a cleared search field) falls back to the unfiltered list,
        // not a search for "".
        if (search == null || search.isEmpty()) {
            guestList = Guest.getListNotByProgram(programIds.toString());
        }else{
            // The company setting is passed through, deciding whether the text search also covers
            // the company field.
            guestList = Guest.findGuestsNotInIds(search, programIds.toString(), settings.getSearchCompany());
        }

        setListAdapter(new GuestListAdapter(getApplicationContext(), guestList, settings.getProgram()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addguest_menu, menu);
        // The action view can be null if the menu item has none, in which case no search is wired.
        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        if(searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    loadList(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke reruns both database queries and rebuilds the adapter.
                    loadList(newText);
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so items other than home are consumed with no action.
        return true;
    }
}
