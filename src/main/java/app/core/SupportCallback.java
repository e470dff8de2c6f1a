/*
 * Routes the server-availability answer for one document back into its FinesHelper. A failed check
 * stores availability and starts the fines request. A down server finishes the update without
 * requesting, and an available server polls directly.
 */
package app.core;

import android.content.SharedPreferences;

import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFinesList;
import org.fenromex.utils.rest.SupportRetrofit;

public class SupportCallback implements SupportRetrofit.ServerStatusCallback {
    private final FinesHelper helper;
    private final DocInfoFinesList item;

    public SupportCallback(FinesHelper fh, DocInfoFinesList item) {
        this.helper = fh;
        this.item = item;
    }

    @Override
    public void onCheckFailed(SharedPreferences prefs, DocInfoAdv adv, boolean refresh) {
        FinesHelper.handleSuccess(helper, item, prefs, refresh);
    }

    @Override
    public void onServerDown(DocInfoAdv adv, boolean refresh) {
        FinesHelper.finishUpdate(helper, item, refresh);
    }

    @Override
    public void onServerAvailable(DocInfoAdv adv, boolean refresh) {
        helper.pollAsync(item, refresh);
    }
}
