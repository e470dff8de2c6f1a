/*
 * Extends a UriSource chain with a Context and a Uri; getUri answers with the Uri given to the
 * constructor.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

public class ContextUriRequest
        extends UriSource {

    public Context context;
    public Uri uri;

    public ContextUriRequest(UriSource urisource, Context context1, Uri uri1) {
        super(urisource);
        context = context1;
        uri = uri1;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
