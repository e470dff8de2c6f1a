/*
 * Drains Counter.pendingEvents, which EnqueueTask fills while disconnected. It copies the list and
 * clears it only when the session manager returns a service. It then sends each copied event in
 * order, with the same preamble as EnqueueTask. Any exception ends the loop silently.
 */
package com.yandex.metrica;

import java.util.ArrayList;
import java.util.List;

final class SendEventsTask implements Runnable {
    final Counter counter;

    SendEventsTask(Counter counter) {
        this.counter = counter;
    }

    @Override
    public final void run() {
        final IMetricaService service = counter.sessionManager.getService();
        try {
            // The loop walks this snapshot, so clearing the shared Vector does not disturb it.
            List<ReportEvent> toSend = new ArrayList<ReportEvent>(counter.pendingEvents);
            if (service != null) {
                // Once the list is cleared, events after one that throws are neither sent nor
                // kept.
                counter.pendingEvents.clear();
            }
            for (ReportEvent event : toSend) {
                // With no service the copied events are skipped, and since the list was not
                // cleared they are kept for a later run.
                if (service != null) {
                    if (!counter.config.hasDeviceParams()) {
                        counter.config.initDeviceParams(counter.context);
                    }
                    if (!counter.config.hasAppParams()) {
                        counter.config.initAppParams(counter.context);
                    }
                    // Send the pending init or session start event first
                    if((counter.initEventPending || counter.sessionStartPending) && EventFilter.isSessionEvent(event.type)) {
                        // Example: take a batch A, B, C with initEventPending true, A a session
                        // event and a referrer stored; it sends init, A, referrer, B, C. If A is
                        // not a session event, init waits for the first session event in the
                        // batch.
                        synchronized (counter.lock) {
                            if(counter.initEventPending) {
                                service.reportEvent(EventType.EVENT_TYPE_INIT.getEventName(), EventType.EVENT_TYPE_INIT.getTypeId(),
                                        "", counter.config.toBundle());
                                Preferences.getPreferences(counter.context, "_initpreferences").
                                        edit().putString("init_event_pref_key", "DONE").commit();
                                // Both flags are cleared so no later event in the batch repeats
                                // the preamble.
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
                        // Cleared after the first event, so at most one native crash task is
                        // scheduled per batch.
                        counter.nativeCrashPending = false;
                    }
                    service.reportEvent(event.name, event.type, event.value, counter.config.toBundle());
                    if(Counter.hasReferrer) {
                        service.reportEvent(Counter.referrer,
                                EventType.EVENT_TYPE_REFERRER.getTypeId(), "", counter.config.toBundle());
                        // Clearing the static fields means only the first event sent in the batch
                        // is followed by the referrer.
                        Counter.hasReferrer = false;
                        Counter.referrer = null;
                        Preferences.getPreferences(counter.context, "_referrerpreferences").
                                edit().remove("PREF_KEY_REFERRER").commit();
                    }

                }
            }
        } catch (Exception e) { }
    }
}
