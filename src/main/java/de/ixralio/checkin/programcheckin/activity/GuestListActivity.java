/*
 * Shows the guests stored on the device, limited to the guests of the selected program when one is
 * set, and narrowed by the search box when it holds text. loadList rebuilds guestList and the
 * adapter together. It runs on every resume, on pull-to-refresh (after the search is collapsed)
 * and on each change of the query text. Tapping a row opens the scan screen with that guest
 * attached. The floating button opens the add-guest screen and is shown only when the settings
 * allow adding guests to a program.
 */
package de.ixralio.checkin.programcheckin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.activity.base.AppCompatListActivity;
import de.ixralio.checkin.programcheckin.adapter.GuestListAdapter;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;

import java.util.List;

public class GuestListActivity extends AppCompatListActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private MenuItem searchMenuItem;
    /**
     * Rows handed to the current adapter; the item click handler indexes into this list by
     * position, so it is always replaced in the same step as the adapter.
     */
    private List<Guest> guestList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_list);

        setTitle(R.string.menuGuestList);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }

        // Shows the view with the platform empty id whenever the adapter has no rows.
        getListView().setEmptyView(findViewById(android.R.id.empty));
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Collapsing the search first keeps the search box consistent with the reload, which
            // runs with no query.
            searchMenuItem.collapseActionView();
            loadList();
        });

        getListView().setOnItemClickListener((adapterView, view, position, id) -> {
            // Position maps straight into guestList because the adapter was built from this same
            // list in loadList.
            Guest guest = guestList.get(position);
            startActivity(new Intent(getApplicationContext(), ScanActivity.class)
                    .putExtra(Guest.EXTRA_GUEST, guest));

        });

        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), AddGuestActivity.class)));
        // The add button stays hidden (GONE, so it takes no space) unless the setting allows
        // adding guests.
        fab.setVisibility(settings.getAllowAddGuestToProgram() ?  View.VISIBLE : View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume so guests added or synced in other screens show up on return,
        // filtered by the query still in the search box, if any.
        SearchView searchView = searchMenuItem != null ? (SearchView) searchMenuItem.getActionView() : null;
        loadList(searchView != null ? searchView.getQuery().toString() : null);
    }

    private void loadList() {
        loadList(null);
    }

    /**
     * Builds a comma-separated list of guest ids from the GuestProgram rows whose pid is the
     * selected program. For example, rows with gid 4, 7 and 9 give "4,7,9". When no program is
     * selected (0 or less), the string stays empty. A null or empty search loads the program's
     * whole list; any other text goes through findGuests, together with the company-search
     * setting.
     */
    private void loadList(String search) {
        StringBuilder programIds = new StringBuilder();

        if(settings.getProgram() > 0) {
            List<GuestProgram> guestPrograms = GuestProgram.find(GuestProgram.class, "pid = ?" , String.valueOf(settings.getProgram()));
            int count = 0;
            for (GuestProgram guestProgram : guestPrograms) {
                // The running count puts a comma after every id except the last, so no separator
                // is left trailing.
                count++;
                programIds.append(guestProgram.getGid());
                if (count < guestPrograms.size()) {
                    programIds.append(",");
                }
            }
        }

        if (search == null || search.isEmpty()) {
            guestList = Guest.getListByProgram(programIds.toString());
        }else{
           guestList = Guest.findGuests(search, programIds.toString(), settings.getSearchCompany());
        }

        // A new adapter is created on each load, and the selected program id is passed along with
        // the rows.
        setListAdapter(new GuestListAdapter(getApplicationContext(), guestList, settings.getProgram()));

        if(getSupportActionBar() != null && guestList != null) {
            // The subtitle is refreshed only when a list was loaded.
            getSupportActionBar().setSubtitle(getProgramStatus());
        }
        if(swipeRefreshLayout != null) {
            // Ends the spinner started by the swipe gesture; calling it after a load started
            // elsewhere just leaves the indicator off.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.guestlist_menu, menu);
        // Kept in a field so onResume can reapply the current query and the refresh gesture can
        // collapse the search.
        searchMenuItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if(searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    loadList(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke triggers a full reload, including the GuestProgram query, so
                    // the list always matches the text typed so far.
                    loadList(newText);
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuSync:
                // Opens the sync screen with NEW_TASK set on the intent.
                startActivity(new Intent(getApplicationContext(), SyncActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
        }
        // Reports every item as handled, including any id not matched by the switch.
        return true;
    }
}
