/*
 * Holds a titled group of fine rows. A null list becomes an empty one, so getItems never returns
 * null, and getFines returns that same list rather than a copy.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.fenromex.data.items.fine.MyFineListInfo;

/**
 * One group of the fines list (unpaid, FSSP, toll roads, paid, user marks): its title and rows.
 */
public class FinesGroup {
    private final String title;
    private final List<MyFineListInfo> items;

    public FinesGroup(String title, List<MyFineListInfo> items) {
        this.title = title;
        this.items = items != null ? items : new ArrayList<MyFineListInfo>();
    }

    public String getTitle() {
        return title;
    }

    public List<MyFineListInfo> getItems() {
        return items;
    }

    /** The same rows as {@link #getItems()}. */
    public List<MyFineListInfo> getFines() {
        return items;
    }
}
