/*
 * ExtractorFactory that takes its default extractors from ContainerExtractor and leaves URI-based
 * selection to ExtractorFactoryDefaults, passing itself, the URI and the map.
 */
package app.core;

import android.net.Uri;

import java.util.Map;

public final class DefaultExtractorsFactory implements ExtractorFactory {
    @Override
    public final MediaExtractor[] getDefaultExtractors() {
        return ContainerExtractor.createExtractors();
    }

    @Override
    public MediaExtractor[] getExtractors(Uri uri, Map map) {
        return ExtractorFactoryDefaults.createForUri(this, uri, map);
    }
}
