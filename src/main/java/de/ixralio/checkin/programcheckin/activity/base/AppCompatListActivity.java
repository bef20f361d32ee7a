package de.ixralio.checkin.programcheckin.activity.base;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A BaseActivity whose layout holds a ListView with the id android.R.id.list.
 */
public abstract class AppCompatListActivity extends BaseActivity {

    protected ListView getListView() {
        return findViewById(android.R.id.list);
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}
