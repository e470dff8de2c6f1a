/*
 * Connects Java callers to a native client whose work happens in native methods. initialize takes
 * SpeechKit's instance first, then builds a NativeListener and passes its native id together with
 * the config string to nativeInitialize. After that, addModule, removeModule and sendRequest are
 * plain native calls that return an Error. Errors sent to NativeListener.onErrorInternal are
 * posted to the Handler built in initialize, so VinsClientListener.onError runs on the thread that
 * called initialize.
 */
package ru.yandex.speechkit;

import android.os.Handler;

public class VinsClient {
    public static void initialize(VinsClientListener listener, String config) {
        SpeechKit.getInstance();
        nativeListener = NativeListener.create(listener);
        nativeInitialize(nativeListener.getId(), config);
    }

    public static native Error addModule(VinsModule module);
    public static native Error removeModule(VinsModule module);

    public static native Error sendRequest();

    private static native void nativeInitialize(long listener_id, String config);

    /**
     * The static field keeps the listener reachable, so finalize cannot destroy its native peer
     * while it is current. A later initialize replaces it, and the old listener can then be
     * collected and its id destroyed.
     */
    static private NativeListener nativeListener;

    static class NativeListener {
        public static NativeListener create(VinsClientListener listener) {
            NativeListener nativeListener = new NativeListener();
            // The no-argument Handler binds to the calling thread's Looper, so create must run on
            // a thread that has one. Otherwise the Handler constructor throws.
            nativeListener.handler = new Handler();
            nativeListener.listener = listener;
            nativeListener.id = nativeListener.createNative();
            return nativeListener;
        }

        private NativeListener() {
        }

        public void onErrorInternal(final Error error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }

        public long getId() {
            return id;
        }

        @Override
        protected void finalize() {
            destroyNative(id);
        }

        private native long createNative();
        private native void destroyNative(long id);

        private Handler handler;
        private VinsClientListener listener;
        private long id;
    }
}
