/*
 * Reports an alive event and re-posts itself while ActivityTracker does not report the app in the
 * background; the delay is the session timeout times 500 ms, so a timeout of 10 gives 5000 ms.
 */
package com.yandex.metrica;

class PulseRunnable implements Runnable {
    final Counter counter;

    PulseRunnable(Counter counter) {
        this.counter = counter;
    }

    public final void run() {
        if (!ActivityTracker.isInBackground()) {
            counter.enqueueEvent(new ReportEvent(EventType.EVENT_TYPE_ALIVE.getEventName(),
                    EventType.EVENT_TYPE_ALIVE.getTypeId()));
            counter.handler.postDelayed(this, counter.config.getSessionTimeout() * 500);
        }
    }
}
