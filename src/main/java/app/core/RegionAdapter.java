/*
 * Backs a list of regions with its own lists rather than ArrayAdapter's storage, so getCount,
 * getItem and getView read from shown. getFilter builds one Filter on first use. That filter scans
 * allRegions, and its publishResults replaces shown with the matches before notifying the list.
 */
package app.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.fenromex.R;
import org.fenromex.data.items.koap.Region;

/**
 * The list of regions: one row per code with the code and the region's name. The filter keeps
 * the regions whose code starts with the query or whose name contains it, ignoring case; an empty
 * query shows them all.
 */
public class RegionAdapter extends ArrayAdapter<Region> {
    /**
     * Both lists are copies, so later changes to the caller's list do not reach the adapter;
     * allRegions never changes after construction.
     */
    private final List<Region> allRegions;
    private final List<Region> shown;
    private Filter filter;

    /**
     * The super constructor gets no items; the overridden count, item and view methods read from
     * shown instead.
     */
    public RegionAdapter(Activity activity, List<Region> regions) {
        super(activity, R.layout.list_item_region);
        this.allRegions = new ArrayList<>(regions);
        this.shown = new ArrayList<>(regions);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Region getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a row's id changes when a filter moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_region, parent, false);
        Region region = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(region.code);
        ((TextView) view.findViewById(android.R.id.text2)).setText(region.name);
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Only the query and the names are lowercased, with the Russian locale; codes
                    // are compared as given. Example: "7" keeps codes "77" and "78", and "моск"
                    // keeps any name containing it.
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(new Locale("ru"));
                    List<Region> found = new ArrayList<>();
                    for (Region region : allRegions) {
                        String name = region.name == null ? "" : region.name.toLowerCase(new Locale("ru"));
                        String code = region.code == null ? "" : region.code;
                        if (query.isEmpty() || code.startsWith(query) || name.contains(query)) {
                            found.add(region);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // performFiltering runs on a worker thread and this method on the UI thread,
                    // so shown is only changed on the thread that reads it for the list.
                    shown.clear();
                    shown.addAll((List<Region>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
