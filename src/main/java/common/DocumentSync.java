/*
 * Both methods take the same single step, a call to PushManager.enablePush with the given context,
 * so adding and removing a document lead to the same request.
 */
package common;

import android.content.Context;

import org.fenromex.utils.push.PushManager;

/**
 * Keeps the server's list of the device's documents in step when a document number changes. The
 * server takes the whole list at once (subscribe-docs), so adding or removing one document marks
 * the list for a new subscription and sends it.
 */
public final class DocumentSync {

    /**
     * Only static calls; no instances.
     */
    private DocumentSync() {
    }

    public static void addDocument(Context context, String number, ServerApi.DocType type) {
        PushManager.enablePush(context);
    }

    public static void removeDocument(Context context, String number, ServerApi.DocType type) {
        PushManager.enablePush(context);
    }
}
