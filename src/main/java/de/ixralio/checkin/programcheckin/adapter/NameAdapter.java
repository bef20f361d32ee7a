/*
 * Subclasses supply only getName. The adapter serves the list by position, inflates the platform's
 * one-line drop-down row and writes the item's name into it. Its filter hands back the same list
 * unchanged and only notifies observers. convertResultToString turns a picked item into its name
 * for the text field. The list passed in is stored as given, so later changes to it show after the
 * next notify.
 */
package de.ixralio.checkin.programcheckin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

/**
 * Lists items by name for an AutoCompleteTextView used as a drop-down: its filter always keeps
 * every item, so the whole list shows whatever text the field holds.
 */
public abstract class NameAdapter<T> extends BaseAdapter implements Filterable {

    private final List<T> items;
    private final LayoutInflater inflater;

    NameAdapter(Context context, List<T> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    abstract String getName(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform row's root is a TextView, which is why convertView is cast directly
            // below.
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getName(items.get(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The results are the full list; publishResults does not read them and only asks
                // the view to redraw.
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @SuppressWarnings("unchecked")
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This is the text the field receives when an item is picked.
                return getName((T) resultValue);
            }
        };
    }
}
