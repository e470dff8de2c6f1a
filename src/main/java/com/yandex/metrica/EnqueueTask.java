/*
 * Delivers one event to the service on Counter's single-thread executor, or drops it when reports
 * are disabled. With a connected session manager and a service, it fills missing device and app
 * parameters, sends a pending init or session-start event before a session event, schedules a
 * pending native crash report, sends the event, then sends a stored referrer once. Without a
 * connection, the event is parked for SendEventsTask.
 */
package com.yandex.metrica;

final class EnqueueTask implements Runnable {
    final Counter counter;
    private final ReportEvent event;

    EnqueueTask(Counter counter, ReportEvent event) {
        this.counter = counter;
        this.event = event;
    }

    @Override
    public final void run() {
        if (counter.config.isReportsEnabled()) {
            try {
                if (counter.sessionManager.isConnected()) {
                    final IMetricaService service = counter.sessionManager.getService();
                    if (service != null) {
                        if(!counter.config.hasDeviceParams())
                            counter.config.initDeviceParams(counter.context);
                        if(!counter.config.hasAppParams())
                            counter.config.initAppParams(counter.context);
                        // Send the pending init or session start event first
                        if((counter.initEventPending || counter.sessionStartPending) && EventFilter.isSessionEvent(event.type)) {
                            // The flags are re-read under the lock shared with ExceptionTask and
                            // SendEventsTask, so the init or session-start event is sent by only
                            // one task.
                            synchronized (counter.lock) {
                                if(counter.initEventPending) {
                                    service.reportEvent(EventType.EVENT_TYPE_INIT.getEventName(), EventType.EVENT_TYPE_INIT.getTypeId(),
                                            "", counter.config.toBundle());
                                    // Storing DONE makes later Counter constructions leave
                                    // initEventPending false; clearing both flags lets the init
                                    // event stand in for the session start.
                                    Preferences.getPreferences(counter.context, "_initpreferences").
                                            edit().putString("init_event_pref_key", "DONE").commit();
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
                            // Clearing the flag keeps the native crash task from being scheduled
                            // twice.
                            counter.executor.execute(new NativeCrashTask(counter.context, counter));
                            counter.nativeCrashPending = false;
                        }
                        service.reportEvent(event.name, event.type, event.value, counter.config.toBundle());
                        if(counter.hasReferrer) {
                            service.reportEvent(Counter.referrer,
                                    EventType.EVENT_TYPE_REFERRER.getTypeId(), "", counter.config.toBundle());
                            // Clearing these and the stored value stops the referrer being sent
                            // again or reloaded by the Counter constructor.
                            counter.hasReferrer = false;
                            counter.referrer = null;
                            Preferences.getPreferences(counter.context, "_referrerpreferences").
                                    edit().remove("PREF_KEY_REFERRER").commit();
                        }
                    }
                } else {
                    counter.pendingEvents.add(event);
                    counter.sessionManager.connect();
                }
            } catch (Exception e) {
                // Any failure triggers a reconnect; the current event is not queued.
                counter.sessionManager.connect();
            }
        }   // else NOOP
    }
}
