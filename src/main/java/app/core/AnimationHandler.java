/*
 * Drives per-frame callbacks from the Choreographer, with one handler per thread. addCallback
 * registers a listener, optionally with a delay recorded in startTimes, and schedules a frame when
 * the list was empty. Each tick stamps lastFrameTime, runs every due listener through doFrame2 and
 * compacts removed entries. It then schedules another frame while any listener remains. Removal
 * nulls a slot instead of shrinking the list, so a listener removed during a frame does not shift
 * the loop's indices.
 */
package app.core;

import android.os.SystemClock;
import android.view.Choreographer;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public class AnimationHandler {
    public static final ThreadLocal<AnimationHandler> threadInstance = new ThreadLocal<>();
    /**
     * Maps a listener to the uptime it must pass before it runs; only delayed listeners have
     * entries, and each entry is dropped once it is due.
     */
    public final SimpleArrayMap startTimes = new SimpleArrayMap();
    public final ArrayList<FrameListener> callbacks = new ArrayList<>();
    public final FrameTicker frameTicker = new FrameTicker();
    public FrameScheduler frameScheduler;
    public long lastFrameTime = 0;
    /**
     * Set when removeCallback leaves a null slot, and cleared once cleanupCallbacks has removed
     * the nulls.
     */
    public boolean needsCompaction = false;

    public static class ChoreographerScheduler extends FrameScheduler {
        public final Choreographer.FrameCallback frameCallback;
        public final Choreographer choreographer = Choreographer.getInstance();

        public ChoreographerScheduler(FrameTicker ticker) {
            super(ticker);
            frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    ticker.tick();
                }
            };
        }

        @Override
        public void scheduleFrame() {
            this.choreographer.postFrameCallback(this.frameCallback);
        }
    }

    public abstract static class FrameScheduler {
        public final FrameTicker ticker;

        public abstract void scheduleFrame();

        public FrameScheduler(FrameTicker ticker) {
            this.ticker = ticker;
        }
    }

    public class FrameTicker {
        public void tick() {
            AnimationHandler.this.lastFrameTime = SystemClock.uptimeMillis();
            AnimationHandler.this.doFrame2(AnimationHandler.this.lastFrameTime);
            // Checked after doFrame2 has compacted the list, so only live listeners keep frames
            // coming; with none left, ticking stops until addCallback schedules again.
            if (AnimationHandler.this.callbacks.size() > 0) {
                AnimationHandler.this.getScheduler().scheduleFrame();
            }
        }
    }

    public interface FrameListener {
        boolean doAnimationFrame(long frameTime);
    }

    public static AnimationHandler getInstance() {
        if (threadInstance.get() == null) {
            threadInstance.set(new AnimationHandler());
        }
        return (AnimationHandler) threadInstance.get();
    }

    public final void cleanupCallbacks() {
        if (this.needsCompaction) {
            // Walks backward so each removal does not shift the indices still to be visited.
            for (int i = this.callbacks.size() - 1; i >= 0; i--) {
                if (this.callbacks.get(i) == null) {
                    this.callbacks.remove(i);
                }
            }
            this.needsCompaction = false;
        }
    }

    public void doFrame2(long frameTime) {
        long startTime = SystemClock.uptimeMillis();
        for (int i = 0; i < this.callbacks.size(); i++) {
            FrameListener callback = (FrameListener) this.callbacks.get(i);
            // The due check uses the uptime taken at loop start, while listeners receive the
            // tick's frameTime.
            if (callback != null && isCallbackDue(callback, startTime)) {
                callback.doAnimationFrame(frameTime);
            }
        }
        cleanupCallbacks();
    }

    public final boolean isCallbackDue(FrameListener callback, long currentTime) {
        Long startTime = (Long) this.startTimes.get(callback);
        if (startTime == null) {
            return true;
        }
        // A listener added at uptime 1000 with delay 100 is stored as 1100. A frame at 1100 skips
        // it; one at 1101 runs it and drops the entry, so later frames skip the lookup.
        if (startTime.longValue() >= currentTime) {
            return false;
        }
        this.startTimes.remove(callback);
        return true;
    }

    public FrameScheduler getScheduler() {
        if (this.frameScheduler == null) {
            // Created lazily on first use; Choreographer.getInstance needs a thread with a Looper,
            // so this runs on such a thread.
            this.frameScheduler = new ChoreographerScheduler(this.frameTicker);
        }
        return this.frameScheduler;
    }

    public void addCallback(FrameListener callback, long delay) {
        // An empty list means no frame is pending, so the first listener starts the ticking.
        if (this.callbacks.size() == 0) {
            getScheduler().scheduleFrame();
        }
        // A listener already present is not added twice, though a new delay still replaces its
        // start time.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
        if (delay > 0) {
            this.startTimes.put(callback, Long.valueOf(SystemClock.uptimeMillis() + delay));
        }
    }

    public void removeCallback(FrameListener callback) {
        this.startTimes.remove(callback);
        int id = this.callbacks.indexOf(callback);
        if (id >= 0) {
            // Nulled rather than removed so a running doFrame2 loop keeps its indices; that loop
            // skips nulls and compacts afterwards.
            this.callbacks.set(id, null);
            this.needsCompaction = true;
        }
    }
}
