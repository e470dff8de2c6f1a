/*
 * Only passes the context to PollPrefs and adds no members of its own.
 */
package o;

import android.content.Context;

import common.PollPrefs;

/** The older GIS screens' name for the not-paid poll's preferences (common.PollPrefs). */
public class AppPrefs extends PollPrefs {

    public AppPrefs(Context context) {
        super(context);
    }
}
