/*
 * Builds a ProviderFactory from a context and two dependencies pulled from three providers. get
 * asks every provider anew and constructs a new ProviderFactory on each call, while createInstance
 * serves callers that already hold the values.
 */
package app.core;

import android.content.Context;

public final class PmProviderFactory implements InstanceFactory {
    public final Provider contextProvider;
    public final Provider firstProvider;
    public final Provider secondProvider;

    public PmProviderFactory(Provider contextProvider, Provider firstProvider, Provider secondProvider) {
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static PmProviderFactory create(Provider contextProvider, Provider firstProvider, Provider secondProvider) {
        return new PmProviderFactory(contextProvider, firstProvider, secondProvider);
    }

    public static ProviderFactory createInstance(Context context, FactoryDependency first, FactoryDependency second) {
        return new ProviderFactory(context, first, second);
    }

    @Override
    public ProviderFactory get() {
        // Each cast throws ClassCastException if its provider yields another type, and the context
        // provider is queried first because Java evaluates arguments left to right.
        return createInstance((Context) contextProvider.get(), (FactoryDependency) firstProvider.get(), (FactoryDependency) secondProvider.get());
    }
}
