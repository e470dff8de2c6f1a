/*
 * Provides StateFlags through the eager INSTANCE, built once at class load, and its static getters
 * each read one boolean from the current config. The constructor hands a new StateFlagsProvider to
 * a.b, passes that to a.a and keeps the result as supplier.
 */
package app.core;

public final class ExperimentFlags implements Provider2 {
    public static final ExperimentFlags INSTANCE = new ExperimentFlags();
    public final Provider2 supplier;

    public ExperimentFlags() {
        Provider2 provider = com.google.android.gms.internal.measurement.a.b(new StateFlagsProvider());
        supplier = com.google.android.gms.internal.measurement.a.a(provider);
    }

    @Override
    public final StateFlags getConfig() {
        return (StateFlags) this.supplier.getConfig();
    }

    public static boolean initialize() {
        // The availability result is discarded, so this returns true whenever getConfig and
        // isAvailable complete without throwing.
        INSTANCE.getConfig().isAvailable();
        return true;
    }

    public static boolean getFlagOne() {
        return INSTANCE.getConfig().isLoading();
    }

    public static boolean getFlagTwo() {
        return INSTANCE.getConfig().isError();
    }

    public static boolean getFlagThree() {
        return INSTANCE.getConfig().isCompleted();
    }
}
