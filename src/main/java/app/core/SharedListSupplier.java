package app.core;

import java.util.List;

/**
 * Stateless shared supplier; get() delegates to SharedListFactory.
 */
public final class SharedListSupplier implements ValueSupplier {
    public static final SharedListSupplier INSTANCE = new SharedListSupplier();

    @Override
    public final Object get() {
        // loads RemoteConfig before the value is created
        List list = RemoteConfig.ENTRIES;
        return SharedListFactory.create();
    }
}
