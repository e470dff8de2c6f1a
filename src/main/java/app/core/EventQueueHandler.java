/*
 * Delivers events to subscribers on the looper's thread. enqueue queues a pending post and sends a
 * handler message only when none is outstanding, as tracked by queued. handleMessage drains the
 * queue through EventBus.invokeSubscriber, and after maxMillisInsideHandler it hands the rest to a
 * new message.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import de.greenrobot.event.EventBusException;

public final class EventQueueHandler extends Handler {
    public final EventBus subscriber;
    public final int maxMillisInsideHandler;
    public final PendingPostQueue queue;
    public boolean queued;

    public EventQueueHandler(EventBus subscriber, Looper looper, int maxMillisInsideHandler) {
        super(looper);
        this.subscriber = subscriber;
        this.maxMillisInsideHandler = maxMillisInsideHandler;
        this.queue = new PendingPostQueue();
    }

    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        synchronized (this) {
            this.queue.enqueue(pendingPost);
            if (!this.queued) {
                this.queued = true;
                if (!sendMessage(obtainMessage())) {
                    throw new EventBusException("Could not send handler message");
                }
            }
        }
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        boolean rescheduled = false;
        try {
            // At least one post runs per message; with a 10 ms budget and posts taking 4 ms each,
            // three posts run (4, 8, 12 ms elapsed) before rescheduling.
            long uptimeMillis = SystemClock.uptimeMillis();
            do {
                PendingPost poll = this.queue.poll();
                if (poll == null) {
                    synchronized (this) {
                        // Polling again under the lock closes the gap with enqueue: a post added
                        // after the unlocked poll but before queued is cleared would otherwise
                        // never be sent, because enqueue sends nothing while queued is true.
                        poll = this.queue.poll();
                        if (poll == null) {
                            this.queued = false;
                            return;
                        }
                    }
                }
                this.subscriber.invokeSubscriber(poll);
            } while (SystemClock.uptimeMillis() - uptimeMillis < this.maxMillisInsideHandler);
            // Time budget used up: continue in a fresh message.
            if (!sendMessage(obtainMessage())) {
                throw new EventBusException("Could not send handler message");
            }
            rescheduled = true;
        } finally {
            // If a subscriber throws, rescheduled is still false, so queued is cleared and the
            // next enqueue sends a fresh message.
            this.queued = rescheduled;
        }
    }
}
