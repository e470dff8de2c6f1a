/*
 * Callback through which a fines list reports a toggled item's selection to its host.
 */
package util;

import org.fenromex.data.items.fine.MyFineListInfo;

/**
 * Told when the user ticks or unticks a fine for paying several fines at once; the item already
 * carries its new checked state.
 */
public interface MultiCheckCallBack {
    void onItemClick(MyFineListInfo info);
}
