/*
 * Lets the user pick a category and then a program, and stores both in settings as they are
 * chosen. The category field limits which programs the program dropdown offers: buildProgram
 * filters only when category is above 0. When the category changes, any program from another
 * category is cleared. Picking a program by hand that starts more than 30 minutes later first
 * shows a warning dialog. showProgramInfo is where the program id is finally written to settings.
 */
package de.ixralio.checkin.programcheckin.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.activity.base.BaseActivity;
import de.ixralio.checkin.programcheckin.adapter.CategoryAdapter;
import de.ixralio.checkin.programcheckin.adapter.ProgramAdapter;
import de.ixralio.checkin.programcheckin.model.Category;
import de.ixralio.checkin.programcheckin.model.Program;
import de.ixralio.checkin.programcheckin.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgramActivity extends BaseActivity {

    private AutoCompleteTextView mSelectProgram;
    private TextView mProgramTitle;
    private TextView mProgramStart;
    private TextView mProgramEnd;

    private AutoCompleteTextView mSelectCategory;
    private CategoryAdapter categoryAdapter;
    private TextView mEventName;
    /**
     * Filter used by buildProgram; 0 or -1 means all programs are offered. It starts at -1 until
     * updateCategory sets it.
     */
    private long category = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        // A program id of 0 means none is selected, so a stored category without a program is
        // reset to 0.
        if (settings.getProgram() == 0 && settings.getCategory() != 0) {
            settings.setCategory(0);
        }

        mEventName = findViewById(R.id.event_name);
        mSelectCategory = findViewById(R.id.select_category);
        List<Category> categoryList = Category.listAll(Category.class);
        categoryAdapter = new CategoryAdapter(getApplicationContext(), categoryList);
        mSelectCategory.setAdapter(categoryAdapter);
        mSelectCategory.setOnItemClickListener((adapterView, view, i, l) -> {
            Category c = (Category) categoryAdapter.getItem(i);
            category = c.getCategoryId();

            mSelectCategory.setText(c.getName());

            // prevent again setting of program when the same category is touched
            if (category != settings.getCategory()) {
                // Changing to a different category drops the selected program and blanks its
                // details before the new category is stored.
                settings.setProgram(0);
                updateProgram(settings.getProgram(), false);
                mSelectProgram.setText(getProgramName(settings.getProgram()));
            }

            settings.setCategory(category);

            // Also rebuilds the program dropdown so it offers only this category's programs.
            updateCategory(category);
        });

        mSelectProgram = findViewById(R.id.select_program);

        // At this point category is still -1, so every program is listed; updateCategory on the
        // next line rebuilds the list with the stored filter.
        buildProgram();

        updateCategory(settings.getCategory());

        mProgramTitle = findViewById(R.id.program_title);
        mProgramStart = findViewById(R.id.program_start);
        mProgramEnd = findViewById(R.id.program_end);

        updateProgram(settings.getProgram(), false);

        setTitle(R.string.menuProgram);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }
    }

    private void buildProgram() {
        List<Program> programs = new ArrayList<>();

        List<Program> programList = Program.listAll(Program.class);

        for (Program program : programList) {
            // For example, with category 3, a program in category 5 is skipped, while with
            // category -1 or 0 every program is kept.
            if (category > 0 && program.getCategory() != category) {
                continue;
            }
            programs.add(program);
        }
        ProgramAdapter programAdapter = new ProgramAdapter(getApplicationContext(), programs);
        mSelectProgram.setAdapter(programAdapter);
        mSelectProgram.setOnItemClickListener((parent, view, position, id) -> {
            Program p = (Program) programAdapter.getItem(position);
            mSelectProgram.setText(p.getShortName());
            // Passing true means the start-time warning applies to a choice made by hand.
            updateProgram(p.getProgramId(), true);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateCategory(settings.getCategory());
        updateProgram(settings.getProgram(), false);
        // The category field is disabled when no categories are stored.
        mSelectCategory.setEnabled(Category.count(Category.class) > 0);
        if (mEventName != null) {
            mEventName.setText(settings.getEventTitle());
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.program_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuSave:
                // Saving only closes the screen, because every selection has already been written
                // to settings when it was made.
                finish();
                break;
        }
        return true;
    }

    /**
     * Falls back to the "please select" text when the id matches no program, for example 0.
     */
    private String getProgramName(long programId) {
        Program p = Program.getProgramById(programId);
        if (p != null) {
            return p.getShortName();
        }
        return getString(R.string.please_select);
    }

    private String getCategoryName(long categoryId) {
        Category c = Category.getCategoryById(categoryId);
        if (c != null) {
            return c.getName();
        }
        return getString(R.string.please_select);
    }

    /**
     * With id 0 and stored categories, the filter becomes -1 (all programs) and the program is
     * cleared. In every other case, including 0 when no categories exist, the filter becomes the
     * id and the stored program is kept unless its own category is above 0 and differs. For
     * example, filter 2 with a program in category 4 clears the program, while a program in
     * category 0 stays.
     */
    private void updateCategory(long categoryId) {
        if (categoryId == 0 && Category.count(Category.class) > 0) {
            mSelectCategory.setText(getCategoryName(categoryId));
            category = -1;
            // Only if all programs should be displayed
            settings.setCategory(categoryId);
            settings.setProgram(0);
            buildProgram();
        } else {
            category = categoryId;
            buildProgram();
            mSelectCategory.setText(getCategoryName(categoryId));
            settings.setCategory(categoryId);
            // Check selected Program if it fit to the selected category
            try {
                Program program = Program.getProgramById(settings.getProgram());
                if (program != null && program.getCategory() > 0 && program.getCategory() != categoryId) {
                    settings.setProgram(0);
                    updateProgram(0, false);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Id 0 blanks the details and shows the "please select" text. An unknown id leaves the screen
     * and settings as they were. Otherwise diff is the number of seconds until the start, with
     * getStart treated as seconds. For example, a start 45 minutes ahead gives 2700, which is
     * above 1800, so a hand-made choice shows the warning with 45 minutes. In that case
     * showProgramInfo is handed to the dialog instead of being called directly. Exactly 30
     * minutes, or a start already passed, gives no warning.
     */
    private void updateProgram(long programId, boolean mandatory) {
        if (programId == 0) {
            mProgramTitle.setText("");
            mProgramStart.setText("");
            mProgramEnd.setText("");
            mSelectProgram.setText(getProgramName(programId));
            return;
        }
        Program currentProgram = Program.getProgramById(programId);
        if (currentProgram == null) {
            return;
        }
        long diff = (currentProgram.getStart() * 1000 - System.currentTimeMillis()) / 1000; // in seconds
        Log.e(Config.LOG_TAG, "Diff: " + diff);
        if (mandatory && diff > (30 * 60)) {
            // Integer division truncates the minutes, so 1859 seconds reads as 30 minutes.
            Log.e(Config.LOG_TAG, (diff / 60) + " Min zu fr\u00fch");
            showDialog(this,
                    String.format(Locale.getDefault(), this.getString(R.string.session_select_time_warning), currentProgram.getShortName(), (diff / 60)),
                    () -> showProgramInfo(currentProgram)
            );

        } else {
            showProgramInfo(currentProgram);
        }
    }

    private void showProgramInfo(Program program) {
        // Storing the id here means any path that displays a program also selects it in settings.
        settings.setProgram(program.getProgramId());

        String text = program.getShortName();
        // The full name is added on a second line only when it is non-empty and differs from the
        // short name, ignoring case.
        if (program.getName() != null && !program.getName().isEmpty() && !program.getName().equalsIgnoreCase(program.getShortName())) {
            text += "\n" + program.getName();
        }
        mProgramTitle.setText(text);
        mProgramStart.setText(String.format(getString(R.string.start), program.getDateTimeStart()));
        // Start and end are placed into the localized "start" and "end" format strings.
        mProgramEnd.setText(String.format(getString(R.string.end), program.getDateTimeEnd()));
        mSelectProgram.setText(getProgramName(program.getProgramId()));
    }

}
