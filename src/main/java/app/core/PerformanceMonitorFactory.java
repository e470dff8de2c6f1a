/*
 * Dependency factory that builds a new PerformanceMonitor each time get is called. The seven
 * providers are stored at construction and resolved only inside get, so each call obtains fresh
 * values from them in declaration order. Each value is cast to the type of the matching newMonitor
 * parameter and passed on positionally.
 */
package app.core;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.gauges.GaugeManager;

public final class PerformanceMonitorFactory implements InstanceFactory {
    public final InstanceProvider nmProvider;

    public final InstanceProvider jvProvider;

    public final InstanceProvider zmProvider;

    public final InstanceProvider jv1Provider;

    public final InstanceProvider remoteConfigProvider;

    public final InstanceProvider ygProvider;

    public final InstanceProvider gaugeProvider;

    public PerformanceMonitorFactory(InstanceProvider nmProvider, InstanceProvider jvProvider,
            InstanceProvider zmProvider, InstanceProvider jv1Provider,
            InstanceProvider remoteConfigProvider, InstanceProvider ygProvider,
            InstanceProvider gaugeProvider) {
        this.nmProvider = nmProvider;
        this.jvProvider = jvProvider;
        this.zmProvider = zmProvider;
        this.jv1Provider = jv1Provider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.ygProvider = ygProvider;
        this.gaugeProvider = gaugeProvider;
    }

    /**
     * Static counterpart of the constructor that only stores the providers.
     */
    public static PerformanceMonitorFactory create(InstanceProvider nmProvider, InstanceProvider jvProvider,
            InstanceProvider zmProvider, InstanceProvider jv1Provider, InstanceProvider remoteConfigProvider,
            InstanceProvider ygProvider, InstanceProvider gaugeProvider) {
        return new PerformanceMonitorFactory(nmProvider, jvProvider, zmProvider, jv1Provider,
                remoteConfigProvider, ygProvider, gaugeProvider);
    }

    public static PerformanceMonitor newMonitor(MonitoredApp appMonitoring, LazyProvider configResolver,
            InstallationsApi firebaseInstallations, LazyProvider firebasePerformance,
            RemoteConfigManager remoteConfigManager, PerfConfigResolver appInstanceId,
            GaugeManager gaugeManager) {
        return new PerformanceMonitor(appMonitoring, configResolver, firebaseInstallations, firebasePerformance,
                remoteConfigManager, appInstanceId, gaugeManager);
    }

    @Override
    public PerformanceMonitor get() {
        // Casts follow parameter position, so swapping providers of different types fails with
        // ClassCastException. jvProvider and jv1Provider both cast to LazyProvider, so no cast
        // detects a swap between those two.
        return newMonitor(
                (MonitoredApp) nmProvider.get(),
                (LazyProvider) jvProvider.get(),
                (InstallationsApi) zmProvider.get(),
                (LazyProvider) jv1Provider.get(),
                (RemoteConfigManager) remoteConfigProvider.get(),
                (PerfConfigResolver) ygProvider.get(),
                (GaugeManager) gaugeProvider.get()
        );
    }
}
