package com.dratavik;

import android.widget.Filter;

import app.vpn.AppEntry;

import java.util.ArrayList;

public class AppFilter extends Filter {

    public final WlwxAppSelect.AppAdapter adapter;

    public AppFilter(WlwxAppSelect.AppAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * Runs on a worker thread. An empty constraint returns allApps itself, not a copy, so
     * filteredApps then refers to the same list.
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        ArrayList<AppEntry> filteredList = new ArrayList<>();

        // Perform filtering based on the user entered constraint
        if (constraint == null || constraint.length() == 0) {
            filterResults.count = this.adapter.allApps.size();
            filterResults.values = this.adapter.allApps;
        } else {
            CharSequence filterPattern = constraint.toString();

            // Case-insensitive substring match on label: "map" matches "Street Maps". Every label
            // must be non-null.
            for (int i = 0; i < this.adapter.allApps.size(); i++) {
                AppEntry appEntry = this.adapter.allApps.get(i);

                // If app's label contains the filterPattern, add the app to filtered list
                if (appEntry.label.toLowerCase().contains(filterPattern.toString().toLowerCase())) {
                    filteredList.add(appEntry);
                }
            }

            filterResults.count = filteredList.size();
            filterResults.values = filteredList;
        }

        return filterResults;
    }

    /**
     * Runs on the UI thread and swaps in the new list before redrawing.
     */
    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Set the filteredApps to the values returned by performFiltering (which is a
        // filtered list of apps as per the constraint provided by user)
        this.adapter.filteredApps = (ArrayList<AppEntry>) results.values;
        this.adapter.notifyDataSetChanged();
    }
}
