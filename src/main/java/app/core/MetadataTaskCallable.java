/*
 * Each call builds a new InternalFunction named "internal.appMetadata", backed by an
 * AppMetadataLoader for the stored source and name. Nothing is cached between calls.
 */
package app.core;

import java.util.concurrent.Callable;

public final class MetadataTaskCallable implements Callable {
    public final MeasurementService source;

    public final String name;

    public MetadataTaskCallable(MeasurementService source, String name) {
        this.source = source;
        this.name = name;
    }

    @Override
    public final Object call() {
        return new InternalFunction("internal.appMetadata", new AppMetadataLoader(source, name));
    }
}
