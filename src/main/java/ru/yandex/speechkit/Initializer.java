/*
 * Wraps a native initializer so that its start-up events reach an InitializerListener. create()
 * first calls SpeechKit.getInstance(), then builds a native listener binding and a native
 * initializer tied to that binding, and start() runs the native start. The three private event
 * methods each post a Runnable to a Handler made on the constructing thread, so listener calls run
 * on that thread's looper and are skipped once the listener is cleared. finalize() releases both
 * native objects at most once.
 */
package ru.yandex.speechkit;

import android.os.Handler;

public class Initializer {

    private InitializerListener listener;
    private Handler handler;

    /**
     * Native handle returned by native_Create, which is built from the binding handle below, so
     * the binding must exist first.
     */
    private long native_initializer;
    private long native_listenerBinding;

    /**
     * SpeechKit.getInstance() is called before construction so that the shared SpeechKit instance
     * exists before any native object is made.
     */
    public static Initializer create(InitializerListener listener) {
        SpeechKit.getInstance();
        return new Initializer(listener);
    }

    private Initializer(InitializerListener listener) {
        this.listener = listener;
        // The no-argument Handler binds to the calling thread's Looper, so create must be called
        // on a thread that has one.
        this.handler = new Handler();
        this.native_listenerBinding = native_ListenerBindingCreate();
        this.native_initializer = native_Create(native_listenerBinding);
    }

    @Override
    protected void finalize() {
        // handler doubles as a live flag: it is nulled after release, so a second finalize call
        // skips the native destroys. The initializer is destroyed before the binding it was
        // created from.
        if (this.handler != null) {
            native_Destroy(this.native_initializer);
            native_ListenerBindingDestroy(this.native_listenerBinding);
            this.handler = null;
            this.listener = null;
        }
    }

    public void start() {
        native_start(this.native_initializer);
    }

    public static boolean isInitializationCompleted() {
        return native_isInitializationCompleted();
    }

    abstract class MyRunnable implements Runnable {
        protected Initializer initializer;

        public MyRunnable(Initializer initializer) {
            this.initializer = initializer;
        }
    }

    private void onInitializerBeginInternal() {
        this.handler.post(new MyRunnable(this) {
            public void run() {
                if (Initializer.this.listener != null) {
                    Initializer.this.listener.onInitializerBegin(this.initializer);
                }
            }
        });
    }

    private void onInitializerDoneInternal() {
        this.handler.post(new MyRunnable(this) {
            public void run() {
                if (Initializer.this.listener != null) {
                    Initializer.this.listener.onInitializerDone(this.initializer);
                }
            }
        });
    }

    private void onErrorInternal(final Error error) {
        this.handler.post(new MyRunnable(this) {
            public void run() {
                if (Initializer.this.listener != null) {
                    Initializer.this.listener.onError(this.initializer, error);
                }
            }
        });
    }


    private native static boolean native_isInitializationCompleted();

    private native long native_Create(long listenerBinding);

    private native long native_ListenerBindingCreate();

    private native void native_Destroy(long initializer);

    private native void native_ListenerBindingDestroy(long listenerBinding);

    private native void native_start(long initializer);

}
