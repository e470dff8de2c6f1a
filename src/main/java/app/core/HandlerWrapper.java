/*
 * Wraps an android Handler behind the MessageHandler interface and forwards posts, removals and
 * queries directly. Messages are handed out as PooledMessage wrappers from one static pool that
 * every HandlerWrapper shares. obtainMessage fills a wrapper with the handler's Message, and
 * sendToTarget or sendMessageAtFrontOfQueue clears the wrapper and returns it to the pool.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class HandlerWrapper implements MessageHandler {
    public final Handler handler;
    // Recycled message wrappers, kept up to 50 entries.
    public static final List<PooledMessage> pool = new ArrayList<>(50);

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public static void recycle(PooledMessage message) {
        List<PooledMessage> list = pool;
        // Synchronizing on the shared list lets any thread recycle or obtain; once 50 wrappers are
        // held, further ones are dropped, so the 51st is left for garbage collection.
        synchronized (list) {
            if (list.size() < 50) {
                list.add(message);
            }
        }
    }

    public static PooledMessage obtain() {
        PooledMessage pooledMessage;
        List<PooledMessage> list = pool;
        synchronized (list) {
            if (list.isEmpty()) {
                pooledMessage = new PooledMessage();
            } else {
                // Taking from the end of the ArrayList avoids shifting the remaining entries.
                pooledMessage = list.remove(list.size() - 1);
            }
        }
        return pooledMessage;
    }

    @Override
    public MessageHandler.PendingMessage obtainMessage(int i) {
        // The Message comes from the handler's own obtainMessage, so it already targets that
        // handler.
        return obtain().init(handler.obtainMessage(i), this);
    }

    @Override
    public MessageHandler.PendingMessage obtainMessage(int i, Object obj) {
        return obtain().init(handler.obtainMessage(i, obj), this);
    }

    @Override
    public MessageHandler.PendingMessage obtainMessage(int i, int i2, int i3, Object obj) {
        return obtain().init(handler.obtainMessage(i, i2, i3, obj), this);
    }

    @Override
    public MessageHandler.PendingMessage obtainMessage(int i, int i2, int i3) {
        return obtain().init(handler.obtainMessage(i, i2, i3), this);
    }

    @Override
    public boolean post(Runnable runnable) {
        return this.handler.post(runnable);
    }

    @Override
    public boolean sendEmptyMessage(int i) {
        return this.handler.sendEmptyMessage(i);
    }

    @Override
    public boolean sendEmptyMessageAtTime(int i, long j) {
        return this.handler.sendEmptyMessageAtTime(i, j);
    }

    @Override
    public void removeMessages(int i) {
        this.handler.removeMessages(i);
    }

    @Override
    public boolean hasMessages(int i) {
        return this.handler.hasMessages(i);
    }

    @Override
    public Looper getLooper() {
        return this.handler.getLooper();
    }

    @Override
    public void removeCallbacksAndMessages(Object obj) {
        this.handler.removeCallbacksAndMessages(obj);
    }

    @Override
    public boolean sendMessageAtFrontOfQueue(MessageHandler.PendingMessage message) {
        // Expects a wrapper from this class's obtainMessage; any other PendingMessage
        // implementation fails the cast.
        return ((PooledMessage) message).sendAtFrontOfQueue(this.handler);
    }

    public static final class PooledMessage implements MessageHandler.PendingMessage {
        public Message message;
        public HandlerWrapper target;

        public PooledMessage() {
        }

        @Override
        public void sendToTarget() {
            ((Message) Assertions.checkNotNull(this.message)).sendToTarget();
            // The wrapper is recycled right after sending, so another caller's obtain may already
            // hold it; neither it nor its message may be used afterwards.
            reset();
        }

        public boolean sendAtFrontOfQueue(Handler handler) {
            // The send result is kept before reset so it can still be returned once the wrapper is
            // back in the pool.
            boolean sendMessageAtFrontOfQueue = handler.sendMessageAtFrontOfQueue((Message) Assertions.checkNotNull(this.message));
            reset();
            return sendMessageAtFrontOfQueue;
        }

        // Clears the wrapper and hands it back to the pool.
        public final void reset() {
            this.message = null;
            this.target = null;
            HandlerWrapper.recycle(this);
        }

        public PooledMessage init(Message message, HandlerWrapper handlerWrapper) {
            this.message = message;
            this.target = handlerWrapper;
            return this;
        }
    }
}
