/*
 * Robolectric tests of the guest list and add-guest screens against a small stored data set.
 * Before each test, data() saves program 5 with room for 10 and four guests with codes A1 to D4.
 * It registers guests 1 and 2 for that program, with only guest 1 present and timestamped, and
 * selects program 5. The helpers idle the main looper before reading a list, then return first
 * names in list order, a row's status icon resource id or its time field's visibility. Each test
 * flips Settings flags and checks rows, search results, the action bar subtitle or the activities
 * started.
 */
package de.ixralio.checkin.programcheckin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.adapter.SearchResultsAdapter;
import de.ixralio.checkin.programcheckin.model.Guest;
import de.ixralio.checkin.programcheckin.model.GuestProgram;
import de.ixralio.checkin.programcheckin.model.Program;
import de.ixralio.checkin.programcheckin.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuestListTest {
    /**
     * Settings over the test application; tests change its flags before building activities or
     * between rebinds.
     */
    private final Settings s = new Settings(RuntimeEnvironment.getApplication());

    @Before
    public void data() {
        JsonObject p = new JsonObject();
        p.addProperty("pid", 5);
        p.addProperty("max", 10);
        new Program(p).save();
        // Each row is first name, last name, company and barcode, and guest ids are assigned 1 to
        // 4 by position.
        String[][] g = {{"Anna", "Berg", "Acme", "A1"}, {"Bert", "Cole", "Bolt", "B2"}, {"Carl", "Dorn", "Acme", "C3"}, {"Dora", "Eck", "Zeta", "D4"}};
        for (int i = 0; i < g.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("gid", i + 1);
            o.addProperty("pfn", g[i][0]);
            o.addProperty("pln", g[i][1]);
            o.addProperty("pco", g[i][2]);
            o.addProperty("gbc", g[i][3]);
            new Guest(o).save();
        }
        // Guests 3 and 4 get no registration, so only the add screen should list them.
        for (int gid = 1; gid <= 2; gid++) {
            GuestProgram gp = new GuestProgram();
            gp.setGid(gid);
            gp.setPid(5);
            gp.setPresent(gid == 1);
            gp.setTimestamp(gid == 1 ? 1700000000 : 0);
            gp.save();
        }
        s.setProgram(5);
    }

    private static ListView list(Activity a) {
        // Runs posted main-thread work so the adapter holds its data before the ListView is read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(android.R.id.list);
    }

    private static String names(Activity a) {
        StringBuilder b = new StringBuilder();
        ListView lv = list(a);
        for (int i = 0; i < lv.getCount(); i++) b.append(((Guest) lv.getItemAtPosition(i)).getPfn()).append(' ');
        return b.toString().trim();
    }

    private static int icon(View row) {
        // Reads back the mipmap resource the status ImageView's drawable was created from, so
        // tests can compare it with R ids.
        return shadowOf(((ImageView) row.findViewById(R.id.gst)).getDrawable()).getCreatedFromResId();
    }

    private static int time(View row) {
        return row.findViewById(R.id.ts).getVisibility();
    }

    /**
     * Clicks the search menu entry only when it exists as a view, types into the appcompat search
     * field and returns the filtered first names.
     */
    private static String search(Activity a, String q) {
        View item = a.findViewById(R.id.menuSearch);
        if (item != null) item.performClick();
        ((EditText) a.findViewById(androidx.appcompat.R.id.search_src_text)).setText(q);
        return names(a);
    }

    @Test
    public void listShowsProgramGuestsAndTapOpensScan() {
        s.setAllowAddGuestToProgram(true);
        GuestListActivity a = Robolectric.buildActivity(GuestListActivity.class).setup().get();
        ListView lv = list(a);
        // Only the two registered guests are listed, in gid order.
        assertEquals("Anna Bert", names(a));
        View row = lv.getAdapter().getView(0, null, lv);
        // Guest 1 is present, so its row shows the allow icon and a visible, non-empty time; guest
        // 2 is registered but absent and shows the confirmed icon.
        assertEquals(R.mipmap.icon_flat_512_allow, icon(row));
        assertEquals(View.VISIBLE, time(row));
        assertTrue(((TextView) row.findViewById(R.id.ts)).getText().length() > 0);
        assertEquals(R.mipmap.icon_flat_512_confirmed, icon(lv.getAdapter().getView(1, null, lv)));
        // Worked counts: 2 registrations against a maximum of 10, 1 of them present, and 10 - 2 =
        // 8 places free.
        assertEquals("2 of 10 registered, 1 present, 8 free", a.getSupportActionBar().getSubtitle());

        // Position 1 is guest 2, which the scan screen must receive as the parcelable "guest"
        // extra.
        lv.performItemClick(null, 1, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, ((Guest) i.getParcelableExtra("guest")).getGid());

        // The add button is usable here because adding guests was allowed at the start of this
        // test.
        a.findViewById(R.id.fab).performClick();
        assertEquals(AddGuestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.menuSync);
        assertEquals(SyncActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeShownOnlyWithATimeOnEveryBind() {
        ListView lv = list(Robolectric.buildActivity(GuestListActivity.class).setup().get());
        // Binds guest 1, then rebinds the same recycled row for guest 2 and back, so the time
        // visibility must be set on every bind and not only when a row is inflated.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.VISIBLE, time(lv.getAdapter().getView(0, row, lv)));
        assertEquals(View.GONE, time(lv.getAdapter().getView(1, row, lv)));
        assertEquals(View.VISIBLE, time(lv.getAdapter().getView(0, row, lv)));
    }

    @Test
    public void searchMatchesCompanyOnlyWhenSearchCompanyIsOn() {
        ActivityController<GuestListActivity> c = Robolectric.buildActivity(GuestListActivity.class).setup();
        GuestListActivity a = c.get();
        // "A1" matches through the barcode field.
        assertEquals("Anna", search(a, "A1"));
        // Back from the scan page, the query still in the search box still applies.
        c.pause().resume();
        assertEquals("Anna", names(a));
        // "Bol" appears only in a company name, so with company search off nothing matches.
        assertEquals("", search(a, "Bol"));
        s.setSearchCompany(true);
        // With company search on, "Bo" matches only guest 2's company.
        assertEquals("Bert", search(a, "Bo"));
        // An empty query restores the full registered list.
        assertEquals("Anna Bert", search(a, ""));
    }

    @Test
    public void fabShowsOnlyWhenAddingIsAllowed() {
        // A fresh activity is built after changing the flag because the button state is checked
        // right after setup.
        assertEquals(View.GONE, Robolectric.buildActivity(GuestListActivity.class).setup().get().findViewById(R.id.fab).getVisibility());
        s.setAllowAddGuestToProgram(true);
        assertEquals(View.VISIBLE, Robolectric.buildActivity(GuestListActivity.class).setup().get().findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void addScreenListsUnregisteredAndTapRegisters() {
        AddGuestActivity a = Robolectric.buildActivity(AddGuestActivity.class).setup().get();
        ListView lv = list(a);
        // The add screen lists only guests with no registration for program 5, which are guests 3
        // and 4.
        assertEquals("Carl Dora", names(a));
        // While the no-program warning is on, unregistered guests get the deny icon; with it off,
        // the same row rebound shows confirmed.
        assertEquals(R.mipmap.icon_flat_512_deny, icon(lv.getAdapter().getView(0, null, lv)));
        s.setNoProgramWarning(false);
        assertEquals(R.mipmap.icon_flat_512_confirmed, icon(lv.getAdapter().getView(0, null, lv)));

        // Tapping position 1, guest 4, must save one registration marked for upload and finish the
        // screen.
        lv.performItemClick(null, 1, 0);
        assertTrue(a.isFinishing());
        List<GuestProgram> r = GuestProgram.find(GuestProgram.class, "gid = 4 AND pid = 5 AND upload = 1");
        assertEquals(1, r.size());
        // A fresh guest list then shows guest 4 third, not present, so with the confirmed icon and
        // no time.
        GuestListActivity l = Robolectric.buildActivity(GuestListActivity.class).setup().get();
        assertEquals("Anna Bert Dora", names(l));
        View row = list(l).getAdapter().getView(2, null, list(l));
        assertEquals(R.mipmap.icon_flat_512_confirmed, icon(row));
        assertEquals(View.GONE, time(row));
    }

    @Test
    public void addScreenSearchAndProgramWithoutRegistrations() {
        AddGuestActivity a = Robolectric.buildActivity(AddGuestActivity.class).setup().get();
        assertEquals("Carl", search(a, "Car"));
        assertEquals("", search(a, "Ze"));
        s.setSearchCompany(true);
        assertEquals("Dora", search(a, "Z"));
        // Program 6 has no registrations, so every guest counts as unregistered and all four are
        // offered.
        s.setProgram(6);
        assertEquals("Anna Bert Carl Dora", names(Robolectric.buildActivity(AddGuestActivity.class).setup().get()));
    }

    @Test
    public void searchSuggestionIconFollowsWarning() {
        Context c = RuntimeEnvironment.getApplication();
        // Row values follow the order of Guest.columns and describe guest 3 with code C3.
        MatrixCursor cur = new MatrixCursor(Guest.columns);
        cur.addRow(new Object[]{3, 3, null, "Carl", "Dorn", "Acme", 0, "C3"});
        cur.moveToFirst();
        View row = LayoutInflater.from(c).inflate(R.layout.search_list_item, null);
        // Empty from and to arrays leave all binding to the adapter's own bindView.
        SearchResultsAdapter ad = new SearchResultsAdapter(c, R.layout.search_list_item, cur, new String[0], new int[0], 0);
        ad.bindView(row, c, cur);
        assertEquals(R.mipmap.icon_flat_512_deny, icon(row));
        s.setNoProgramWarning(false);
        // Rebinding after the flag change shows the adapter reads the warning setting on each
        // bind.
        ad.bindView(row, c, cur);
        assertEquals(R.mipmap.icon_flat_512_confirmed, icon(row));
        cur.close();
    }
}
