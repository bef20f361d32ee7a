/*
 * Shows categories in NameAdapter's drop-down by their name; all listing and filtering comes from
 * NameAdapter.
 */
package de.ixralio.checkin.programcheckin.adapter;

import android.content.Context;

import de.ixralio.checkin.programcheckin.model.Category;

import java.util.List;

public class CategoryAdapter extends NameAdapter<Category> {

    public CategoryAdapter(Context context, List<Category> categories) {
        super(context, categories);
    }

    @Override
    String getName(Category category) {
        return category.getName();
    }
}
