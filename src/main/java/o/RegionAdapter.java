/*
 * Builds two parallel lists once, in the constructor: groups holds each header, and children holds
 * that header's lines at the same index. The region's name comes first with an empty child list.
 * addPhones then appends a group only for a phone field that has at least one non-blank line. The
 * adapter methods only read these lists, so counts, ids and views follow from them and never
 * change.
 */
package o;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenromex.R;
import org.fenromex.data.items.koap.Region;

/**
 * The phone numbers of one region for RegionDetailsForm: the first group is the region's name
 * (no children), then one group per kind of phone the region has (traffic police duty phones,
 * trust line), each with its numbers, one per line of the region's field. A region without phones
 * has the name group only.
 */
public class RegionAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final List<String> groups = new ArrayList<>();
    private final List<List<String>> children = new ArrayList<>();

    public RegionAdapter(Activity activity, Region region) {
        this.activity = activity;
        groups.add(region.fullName != null ? region.fullName : region.name);
        // The name group gets an empty child list, so children stays aligned with groups and
        // reports 0 children for it.
        children.add(new ArrayList<String>());
        addPhones(activity.getString(R.string.RegionGibddPhones), region.gibddPhone);
        addPhones(activity.getString(R.string.RegionDoverPhones), region.doverPhone);
    }

    private void addPhones(String title, String phones) {
        if (phones == null) return;
        List<String> numbers = new ArrayList<>();
        // Each line is trimmed and blank lines are dropped: " x \n\n y" gives the two entries "x"
        // and "y".
        for (String line : phones.split("\n")) {
            if (!line.trim().isEmpty()) numbers.add(line.trim());
        }
        // A null field, or one holding only blank lines, adds no group, so no empty header is
        // shown.
        if (numbers.isEmpty()) return;
        groups.add(title);
        children.add(numbers);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; the lists are fixed after construction, so the ids stay stable
        // as hasStableIds declares.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; both platform layouts have a TextView root, which
        // the cast relies on.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(groups.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(children.get(groupPosition).get(childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
