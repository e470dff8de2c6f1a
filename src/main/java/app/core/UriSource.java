/*
 * Abstract URI source that may link to a parent source. fromUri builds a context-backed request
 * with no parent.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

public abstract class UriSource {
    public final UriSource parent;

    public UriSource(UriSource uriSource) {
        parent = uriSource;
    }

    public abstract Uri getUri();

    public static UriSource fromUri(Context context, Uri uri) {
        return new ContextUriRequest(null, context, uri);
    }
}
