/*
 * Reports an uncaught throwable as an unhandled-exception event, using its stack trace string as
 * the event name. Unlike EnqueueTask it does not check isReportsEnabled itself;
 * Counter.reportUnhandledException and UncaughtHandler check their flags before enqueueing. When
 * connected, it schedules a disconnect and sends the event with the same init, session-start,
 * native crash and referrer steps as EnqueueTask. Otherwise it starts the service with an intent
 * that carries the event in its extras.
 */
package com.yandex.metrica;

import android.content.Intent;

final class ExceptionTask implements Runnable {
    final Counter counter;
    private final Throwable error;

    public ExceptionTask(Counter counter, Throwable error) {
        this.counter = counter;
        this.error = error;
    }

    @Override
    public final void run() {
        // The stack trace text becomes the event name.
        final String eventName = Checks.stackTraceToString(null, error);
        if (counter.sessionManager.isConnected()) {
            counter.sessionManager.scheduleDisconnect();
            final IMetricaService service = counter.sessionManager.getService();
            if (service != null) {
                // Exceptions from the service are swallowed here: there is no reconnect and no
                // fall back to the intent path, so the crash is then not reported.
                try {
                    ReportEvent event = new ReportEvent(eventName,
                            EventType.EVENT_TYPE_EXCEPTION_UNHANDLED.getTypeId());
                    if (service != null) {
                        if(!counter.config.hasDeviceParams())
                            counter.config.initDeviceParams(counter.context);
                        if(!counter.config.hasAppParams())
                            counter.config.initAppParams(counter.context);
                        // Send the pending init or session start event first
                        if((counter.initEventPending || counter.sessionStartPending) && EventFilter.isSessionEvent(event.type)) {
                            // Whether the unhandled-exception type triggers the init or
                            // session-start event is decided by EventFilter.isSessionEvent; the
                            // lock shared with the other tasks makes only one task send it.
                            synchronized (counter.lock) {
                                if(counter.initEventPending) {
                                    service.reportEvent(EventType.EVENT_TYPE_INIT.getEventName(), EventType.EVENT_TYPE_INIT.getTypeId(),
                                            "", counter.config.toBundle());
                                    // Same persisted marker as in EnqueueTask, so the init event
                                    // is not repeated after a restart.
                                    Preferences.getPreferences(counter.context, "_initpreferences").edit().putString("init_event_pref_key", "DONE").commit();
                                    counter.initEventPending = false;
                                    counter.sessionStartPending = false;
                                } else if(counter.sessionStartPending) {
                                    service.reportEvent(EventType.EVENT_TYPE_SESSION_START_MANUALLY.getEventName(),
                                            EventType.EVENT_TYPE_SESSION_START_MANUALLY.getTypeId(),
                                            "", counter.config.toBundle());
                                    counter.sessionStartPending = false;
                                }
                            }
                        }
                        if(counter.nativeCrashPending && counter.config.isNativeCrashReportingEnabled()) {
                            counter.executor.execute(new NativeCrashTask(counter.context, counter));
                            counter.nativeCrashPending = false;
                        }
                        // The crash event goes out after any init or session-start event and
                        // before the referrer.
                        service.reportEvent(event.name, event.type, event.value, counter.config.toBundle());
                        if(counter.hasReferrer) {
                            service.reportEvent(Counter.referrer,
                                    EventType.EVENT_TYPE_REFERRER.getTypeId(), "", counter.config.toBundle());
                            Counter.hasReferrer = false;
                            Counter.referrer = null;
                            Preferences.getPreferences(counter.context, "_referrerpreferences").
                                    edit().remove("PREF_KEY_REFERRER").commit();
                        }
                    }
                } catch (Exception e) { }
            }
        } else {
            // Parameters are filled first so the bundle put in the intent carries them.
            if(!counter.config.hasDeviceParams())
                counter.config.initDeviceParams(counter.context);
            if(!counter.config.hasAppParams())
                counter.config.initAppParams(counter.context);
            // Not connected: pass the crash to the service through its start intent
            Intent intent = IntentFactory.createServiceIntent(counter.context);
            // Event name, type id and configuration bundle go into the start intent, so the crash
            // reaches the service without an existing connection.
            intent.putExtra("EXTRA_KEY_KEY_START_EVENT", eventName);
            intent.putExtra("EXTRA_KEY_KEY_START_TYPE", EventType.EVENT_TYPE_EXCEPTION_UNHANDLED.getTypeId());
            intent.putExtra("EXTRA_KEY_LIB_CFG", counter.config.toBundle());
            counter.context.startService(intent);
        }
    }
}
