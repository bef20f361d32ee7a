/*
 * Drives ProgramActivity under Robolectric. Each test starts from two saved categories and three
 * saved programs: 11 in category 1 began ten minutes ago, 21 in category 2 spans the first hour
 * after the epoch, and 22 in category 2 starts two hours from now. Picks go straight to each
 * drop-down's item-click listener, and the main looper is then idled so posted work runs. The
 * selected program id is read back from Settings, where 0 means none. The tests check that a
 * category narrows the program list and clears the previous choice, and that a program starting
 * later than half an hour needs confirmation.
 */
package de.ixralio.checkin.programcheckin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.*;

import de.ixralio.checkin.programcheckin.activity.ProgramActivity;
import de.ixralio.checkin.programcheckin.model.*;
import de.ixralio.checkin.programcheckin.util.Settings;

import com.google.gson.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {
    private ProgramActivity a;

    /**
     * 0 when no program is stored.
     */
    private static long program() { return new Settings(RuntimeEnvironment.getApplication()).getProgram(); }

    private ProgramActivity open() {
        // Program start times are in epoch seconds, so the current time is turned from
        // milliseconds into seconds to match.
        long now = System.currentTimeMillis() / 1000;
        new Category(json("{cid:1,name:'Talks'}")).save();
        new Category(json("{cid:2,name:'Workshops'}")).save();
        // 600 seconds in the past, so picking it raises no dialog.
        new Program(json("{pid:11,cid:1,sname:'A',start:" + (now - 600) + "}")).save();
        new Program(json("{pid:21,cid:2,sname:'B',name:'Bee',start:0,end:3600}")).save();
        // 7200 seconds ahead, which is 120 minutes and well past the 30-minute limit.
        new Program(json("{pid:22,cid:2,sname:'C',start:" + (now + 7200) + "}")).save();
        return a = Robolectric.buildActivity(ProgramActivity.class).setup().get();
    }

    private static JsonObject json(String s) { return JsonParser.parseString(s).getAsJsonObject(); }

    private AutoCompleteTextView field(int id) { return a.findViewById(id); }

    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Picks an entry of the drop-down as a user's tap does (the item-click listener of the field). */
    private void pick(int id, int position) {
        // Passes null views and uses the position as the row id too, so this works only while the
        // listener reads just the position.
        field(id).getOnItemClickListener().onItemClick(null, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickCategoryThenProgramAndSave() {
        open();
        // Before any pick, the program list holds all three programs.
        assertEquals(2, field(R.id.select_category).getAdapter().getCount());
        assertEquals(3, field(R.id.select_program).getAdapter().getCount());
        pick(R.id.select_category, 0);
        // Category 0 (Talks) leaves only program 11.
        assertEquals(1, field(R.id.select_program).getAdapter().getCount());
        pick(R.id.select_program, 0);
        assertEquals(11, program());
        pick(R.id.select_category, 1);
        // Changing the category drops the stored program back to 0.
        assertEquals(0, program());
        assertEquals("Workshops", text(R.id.select_category));
        assertEquals(2, field(R.id.select_program).getAdapter().getCount());
        pick(R.id.select_program, 0);
        // Program 21 started at epoch 0, long past, so no confirmation appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(21, program());
        Program b = Program.getProgramById(21);
        // The title is the short name, a newline, then the full name when one is set; 22 has no
        // full name and shows just "C".
        assertEquals("B\nBee", text(R.id.program_title));
        assertEquals("Start: " + b.getDateTimeStart() + "End: " + b.getDateTimeEnd(), text(R.id.program_start) + text(R.id.program_end));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aProgramStartingLaterThanThirtyMinutesAsksFirst() {
        open();
        pick(R.id.select_category, 1);
        pick(R.id.select_program, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 7200 seconds minus the few spent so far rounds to about 119 or 120 minutes; the pattern
        // accepts 110 to 129.
        assertTrue(shadowOf(dialog).getMessage().toString().matches("C starts in 1[12]\\d minutes. Select it anyway\\?"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining keeps nothing selected.
        assertEquals(0, program());
        // Picking the same row again asks again; accepting stores 22.
        pick(R.id.select_program, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, program());
        assertEquals("C", text(R.id.program_title));
    }
}
