/*
 * Serves one FineFragment per Fine in a fixed array, reporting the array length as the count and
 * each Fine's title by position.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ItemPagerAdapter extends androidx.fragment.app.j {

    public Fine[] items;

    public ItemPagerAdapter(FragmentManager fm,  Fine[] items) {
        // behavior flag 1: only the current fragment is resumed
        super(fm, 1);
        // A null array fails here at construction rather than on the first count lookup.
        if (items == null)
            throw new NullPointerException("items");
        this.items = items;
    }

    @Override
    public int c() {
        return items.length;
    }

    @Override
    public CharSequence e(int position) {
        // Positions outside 0..length-1 throw ArrayIndexOutOfBoundsException, and the same holds
        // for p and getItemAt.
        return items[position].title;
    }

    @Override
    public Fragment p(int position) {
        return FineFragment.newInstance(items[position]);
    }


    public Fine getItemAt(int position) {
        return items[position];
    }

}
