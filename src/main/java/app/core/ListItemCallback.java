/*
 * Single-method interface, so a lambda can implement it; it receives the tapped row's item.
 */
package app.core;

import org.fenromex.data.items.fine.MyFineListInfo;

/**
 * Told when a fine row of the fines list is tapped.
 */
public interface ListItemCallback {
    void onItemClick(MyFineListInfo item);
}
