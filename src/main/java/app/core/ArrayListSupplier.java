package app.core;

import java.util.List;

/**
 * Stateless shared supplier; get() delegates to ArrayListFactory.
 */
public final class ArrayListSupplier implements ValueSupplier {
    public static final ArrayListSupplier INSTANCE = new ArrayListSupplier();

    @Override
    public final Object get() {
        // loads RemoteConfig before the value is created
        List list = RemoteConfig.ENTRIES;
        return ArrayListFactory.create();
    }
}
