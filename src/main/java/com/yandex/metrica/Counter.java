package com.yandex.metrica;

import app.core.StringUtils;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Yandex.Metrica Counter API.
 *
 */
public final class Counter {

    /**
     * The default uncaught exception handler that was set before the Counter replaced it.
     * @see #setReportCrashesEnabled(boolean)
     */
    static final Thread.UncaughtExceptionHandler defaultExceptionHandler =
            Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Created in the constructor and never replaced; tasks read it from the executor thread.
     */
    SessionManager sessionManager;
    /**
     * True when the init preference has no value, so no init event has been recorded yet. It is
     * cleared once the init event is sent.
     */
    boolean initEventPending;
    /** Whether a session start event has to be sent before the next session event. */
    boolean sessionStartPending;
    /**
     * True only in the main process, when the native crash flag was set and crash dumps exist. It
     * is cleared once a NativeCrashTask has been scheduled.
     */
    boolean nativeCrashPending;
    CounterConfiguration config;
    /**
     * Guards the check-and-clear of the init and session-start flags, which every task does before
     * sending.
     */
    Object lock;
    /**
     * Holds events enqueued while the service is not connected, until SendEventsTask copies and
     * clears them.
     */
    List<ReportEvent> pendingEvents;
    /**
     * A single worker thread runs tasks one at a time in submission order, so events reach the
     * service in the order they were enqueued.
     */
    final ExecutorService executor;
    /**
     * The no-argument Handler binds to the looper of the creating thread, so initialize needs a
     * thread that has a Looper. The pulse runs on that thread.
     */
    final Handler handler;
    /**
     * Keeps the application context rather than the caller's, so the singleton never holds an
     * Activity.
     */
    final Context context;
    private static Counter instance;
    /** Counter API Level. Used to assure proper interaction with Metrica binary. */
    private static final int libApiLevel = 4;
    /** Counter Version. */
    private static final String libVersion = "1.2";

    /** Returns current library API level */
    public static int getLibraryApiLevel() {
        return libApiLevel;
    }

    /** Returns current library version */
    public static String getLibraryVersion() {
        return libVersion;
    }

    /**
     * Enables or disables crash reporting
     * and handling of uncaught exceptions via UncaughtExceptionHandler
     * @see #defaultExceptionHandler
     * @see #exceptionHandler
     * @param reportCrashesEnabled True, if we should report crashes.
     */
    public final void setReportCrashesEnabled(boolean reportCrashesEnabled) {
        // Installs this counter's handler, or restores the one captured when the class loaded.
        // UncaughtHandler also checks the config flag set below.
        Thread.setDefaultUncaughtExceptionHandler((reportCrashesEnabled) ? this.exceptionHandler : defaultExceptionHandler);
        config.setReportCrashesEnabled(reportCrashesEnabled);
    }

    /**
     * Sets the session timeout.
     */
    public final void setSessionTimeout(int sessionTimeout) {
        this.config.setSessionTimeout(sessionTimeout);
    }

    /**
     * Sets the data dispatch period.
     */
    public final void setDispatchPeriod(int dispatchPeriod) {
        this.config.setDispatchPeriod(dispatchPeriod);
    }

    /**
     * Maximum number of reports to keep in cache.
     */
    public final void setMaxReportsCount(int maxReportsCount) {
        this.config.setMaxReportsCount(maxReportsCount);
    }

    /**
     * Enables or disables sending of reports.
     * @param enabled toggle reports sending
     */
    public final void setReportsEnabled(boolean enabled) {
        this.config.setReportsEnabled(enabled);
    }

    /**
     * Enables or disables tracking of the device location.
     * @param enabled Enable Track Location feature
     */
    public final void setTrackLocationEnabled(boolean enabled) {
        this.config.setTrackLocationEnabled(enabled);
    }

    /**
     * Sets a custom location of the user's device.
     * @param latitude latitude
     * @param longitude longitude
     */
    public final void setLocation(double latitude, double longitude) {
        this.config.setLocation(latitude, longitude);
    }

    /**
     * Setup custom version of application that using Yandex.Metrica Sdk.
     * @param customAppVersion Arbitrary application version
     */
    public final void setCustomAppVersion(String customAppVersion) {
        config.setCustomAppVersion(customAppVersion);
    }

    /**
     * Sets the API key.
     * @param apiKey
     */
    public final void setApiKey(String apiKey) {
        config.setApiKey(context, apiKey);
    }

    /**
     * Asks the service to send the buffered reports.
     */
    public final void sendEventsBuffer() {
        enqueueEvent(new ReportEvent(EventType.EVENT_TYPE_FORCE_PURGE_BUFFER.getEventName(),
                EventType.EVENT_TYPE_FORCE_PURGE_BUFFER.getTypeId()));
    }

    /** Starts a new session manually. */
    public final void startNewSessionManually() {
        enqueueEvent(new ReportEvent(EventType.EVENT_TYPE_SESSION_START_MANUALLY.getEventName(),
                EventType.EVENT_TYPE_SESSION_START_MANUALLY.getTypeId()));
    }

    // ======================================================================================================================================

    static boolean hasReferrer = false;
    /**
     * Consumed and cleared, in memory and in preferences, right after the next event that reaches
     * the service.
     */
    static String referrer = null;

    /**
     * Returns the shared instance of the Counter.
     * Make sure that Counter is initialized.
     * @see #initialize(android.content.Context)
     * @return Application Counter instance
     */
    public static Counter sharedInstance() {
        // Throws until initialize has created the instance; this method never creates it.
        if (instance == null) {
            throw new IllegalStateException("Counter isn't initialized. Use initialize(Context) method to initialize.");
        }

        return instance;
    }

    /**
     * Marks the referrer to be sent with the next event that reaches the service.
     */
    static final void setReferrer(String referrer) {
        hasReferrer = true;
        Counter.referrer = referrer;
    }

    static void noop() {}

    /**
     * Always call this method before using Metrica API.
     */
    public static synchronized void initialize(final Context context) {
        Checks.checkNotNull(context, "App Context");
        // Fails fast when the configuration class is not on the classpath, for example after
        // ProGuard shrinking.
        if (!Checks.isClassAvailable("com.yandex.metrica.CounterConfiguration")) {
            throw new IllegalStateException("\n" +
                    "Class com.yandex.metrica.CounterConfiguration isn't found.\n" +
                    "Perhaps this is due to obfuscation.\n" +
                    "If you build your application with ProGuard,\n" +
                    "you need to keep the Metrica for Apps.\n" +
                    "Please try to use the following lines of code:\n" +
                    "##########################################\n" +
                    "-keep class com.yandex.metrica.** { *; }\n" +
                    "-dontwarn com.yandex.metrica.**\n" +
                    "##########################################");
        }
        // The service's manifest meta-data must carry metrica:api:level equal to libApiLevel (4).
        // A missing service, missing meta-data or any other value leaves ok false, since every
        // exception is swallowed.
        boolean ok = false;
        try {
            final ComponentName name = new ComponentName(context, MetricaService.class);
            ServiceInfo info = context.getPackageManager().getServiceInfo(name,
                    PackageManager.GET_META_DATA);
            ok = info.metaData.containsKey("metrica:api:level")
                    && info.metaData.getInt("metrica:api:level") == libApiLevel;
        } catch (Exception ignored) {}
        if (!ok) {
            throw new IllegalStateException("\n" +
                    "Please check the metrica:api:level attribute.\n" +
                    "It should be equal to " + libApiLevel);
        }

        // Creates the singleton on the first call only; later calls keep the first instance and
        // ignore the new context.
        getInstance(context);
    }

    /**
     * Checks passed Context instance
     * @param probeContext
     */
    public static boolean isMetricaProcess(Context probeContext) {
        return Checks.isMetricaProcess(probeContext);
    }

    /**
     * Events are handled on the executor thread, never on the caller's.
     */
    final void enqueueEvent(final ReportEvent event) {
        executor.execute(new EnqueueTask(this, event));
    }

    final void enqueueException(Throwable error) {
        executor.execute(new ExceptionTask(this, error));
    }

    final void reportNativeCrash(final String nativeCrash) {
        enqueueEvent(new ReportEvent(nativeCrash, EventType.EVENT_TYPE_NATIVE_CRASH.getEventName(),
                EventType.EVENT_TYPE_NATIVE_CRASH.getTypeId()));
    }

    /** Notifies Metrica that the activity has paused */
    public final void onPauseActivity(Activity activity) {
        Checks.checkNotNull(activity, "Activity");
        // Disconnect is scheduled, not done at once, so a resume of the next activity can cancel
        // it.
        sessionManager.scheduleDisconnect();
        handler.removeCallbacks(pulse);
        String eventName = activity.getClass().getSimpleName();
        enqueueEvent(new ReportEvent(eventName, EventType.EVENT_TYPE_ACTIVITY_END.getTypeId()));
        ActivityTracker.onActivityPaused(activity);
    }

    /** Notifies Metrica that the activity has resumed */
    public final void onResumeActivity(Activity activity) {
        Checks.checkNotNull(activity, "Activity");
        sessionManager.cancelDisconnect();
        // The pulse period is getSessionTimeout() * 500 ms, so a timeout of 10 gives a 5000 ms
        // delay.
        handler.postDelayed(pulse, config.getSessionTimeout() * 500);
        String eventName = activity.getClass().getSimpleName();
        enqueueEvent(new ReportEvent(eventName, EventType.EVENT_TYPE_ACTIVITY_START.getTypeId()));
        // When the tracker returns true, a buffer flush request is queued right after the start
        // event.
        if (ActivityTracker.onActivityResumed(activity)) {
            enqueueEvent(new ReportEvent(EventType.EVENT_TYPE_FORCE_PURGE_BUFFER.getEventName(),
                    EventType.EVENT_TYPE_FORCE_PURGE_BUFFER.getTypeId()));
        }
    }

    /**
     * Report an error with message.
     * @param message Message describing this error
     * @param error Error to report
     */
    public final void reportError(final String message, final Throwable error) {
        Checks.checkNotNull(message, "Message");
        Checks.checkNotNull(error, "Error");
        // The stack trace becomes the event name and the message becomes the event value.
        final String eventName = Checks.stackTraceToString(null, error);
        sessionManager.cancelDisconnect();
        enqueueEvent(new ReportEvent(eventName, message, EventType.EVENT_TYPE_EXCEPTION_USER.getTypeId()));
    }

    /**
     * Report an event.
     * @param eventName name of the event
     */
    public final void reportEvent(final String eventName) {
        Checks.checkNotNull(eventName, "Event Name");
        sessionManager.cancelDisconnect();
        enqueueEvent(new ReportEvent(eventName, EventType.EVENT_TYPE_REGULAR.getTypeId()));
    }

    /**
     * Report an exception (error, crash, etc).
     */
    public final void reportUnhandledException(final Throwable error) {
        Checks.checkNotNull(error, "Exception");
        // When reports are disabled, the exception is dropped and not queued.
        if (config.isReportsEnabled()) {
            enqueueException(error);
        }
    }

    /** Counter instance */
    private static synchronized Counter getInstance(Context context) {
        if (instance == null) {
            instance = new Counter(context);
        }
        return instance;
    }

    /** Sends pending events to Metrica Service */
    final void sendPendingEvents() {
        // No task is scheduled when nothing is queued.
        if (!pendingEvents.isEmpty()) {
            executor.execute(new SendEventsTask(this));
        }
    }

    /** Pulse */
    private final Runnable pulse = new PulseRunnable(this);

    /** Handler that reports uncaught exceptions */
    private Thread.UncaughtExceptionHandler exceptionHandler = new UncaughtHandler(this);

    /**
     * Runs at most once, under the class lock held by initialize.
     */
    private Counter(Context context) {
        Log.println(Log.INFO, "{Metrica for Apps}:{Log}",
                "Initializing of Metrica" +
                        ", Release type" +
                        ", Version " + libVersion +
                        ", API Level " + libApiLevel +
                        ", Dated " + "30.01.2014."
                );
        this.sessionManager = null;
        this.initEventPending = this.sessionStartPending = this.nativeCrashPending = false;
        this.config = new CounterConfiguration();
        this.lock = new Object();
        this.pendingEvents = null;
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler();
        this.context = context.getApplicationContext();

        pendingEvents = new Vector<ReportEvent>();

        // Register Uncaught Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(this.exceptionHandler);

        // Needs the application context, so it is built after the context field is set.
        sessionManager = new SessionManager(this.context);
        sessionManager.setCounter(this);
        // Parameters are collected now; each task re-collects them if they are absent.
        config.initDeviceParams(this.context);
        config.initAppParams(this.context);
        // Only the main process loads the init, referrer and native crash state. In other
        // processes all three flags stay false, so no init or session-start event is ever sent
        // from there.
        if (Checks.isMainProcess(context)) {
            final SharedPreferences prefs = Preferences.getPreferences(this.context, "_initpreferences");
            this.initEventPending = prefs.getString("init_event_pref_key", null) == null;
            // A referrer already set in memory takes precedence over the stored one.
            if (!hasReferrer) {
                final String ref = Preferences.getPreferences(this.context, "_referrerpreferences")
                        .getString("PREF_KEY_REFERRER", null);
                // A null or empty stored referrer is ignored.
                if (!StringUtils.isEmpty(ref)) {
                    setReferrer(ref);
                }
            }
            // Every main-process start sends a session-start before the first session event,
            // unless an init event replaces it.
            this.sessionStartPending = true;
            nativeCrashPending = NativeCrashesHelper.isNativeCrashPending();
            if (nativeCrashPending) {
                // The flag is cleared at once, so the crash is handled at most once even when no
                // dumps are found.
                NativeCrashesHelper.setNativeCrashPending(false);
                if (!NativeCrashesHelper.hasCrashDumps(context)) {
                    nativeCrashPending = false;
                }
            }
        }
    }
}
