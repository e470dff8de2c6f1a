/*
 * Wraps a native speech module behind the VinsModule interface, holding two native handles as
 * longs. The constructor creates a native listener first and then a native module bound to that
 * listener's id. Every public method forwards to a native function with the module handle. The
 * private internal methods relay events to the Java listener by posting them to a Handler, so
 * listener code runs on the thread that built the object. finalize releases the module and then
 * the listener.
 */
package ru.yandex.speechkit;

import android.os.Handler;
import android.util.Log;

public class SpeechKitVinsModule implements VinsModule {

    /**
     * Handle passed to every native call after construction; it is set only in the constructor.
     */
    long nativeModuleId;
    /**
     * Created before the module, which receives it as an argument, and destroyed after the module
     * in finalize.
     */
    long nativeListenerId;

    SpeechKitVinsModuleListener listener;
    /**
     * Created with the no-argument constructor, so it is tied to the Looper of the thread that
     * constructed this object; all listener callbacks run there.
     */
    Handler handler;

    private final static String TAG = "SpeechKitVinsModule";
    /**
     * Carries the outer module into each posted callback so it can be passed as the listener's
     * first argument.
     */
    abstract class MyRunnable implements Runnable {
        protected SpeechKitVinsModule module;
        public MyRunnable(SpeechKitVinsModule module) { this.module = module; }
    }

    private void internalOnStartRecording() {
        // Posting instead of calling the listener directly moves delivery to the handler's thread;
        // events run later, in the order they were posted.
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onStartRecording(module);
            }
        });
    }

    private void internalOnFinishRecording() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onFinishRecording(module);
            }
        });

    }

    /**
     * The array reference is captured, not copied, so changes made to it before the runnable runs
     * are what the listener sees.
     */
    private void internalOnRecordSoundData(final byte[] data) {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onRecordSoundData(module, data);
            }
        });
    }

    private void internalOnUpdatePower(final float power) {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onUpdatePower(module, power);
            }
        });
    }

    /**
     * Both values are captured when the event is posted, so the listener gets the state at that
     * moment.
     */
    private void internalOnPartialResults(final Recognition results, final boolean confirmed) {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onPartialResults(module, results, confirmed);
            }
        });
    }

    private void internalWillStartPlaying() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.willStartPlaying(module);
            }
        });
    }

    private void internalOnSynthesisDone() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onSynthesisDone(module);
            }
        });
    }

    private void internalOnStartPlaying() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onStartPlaying(module);
            }
        });
    }

    private void internalOnFinishPlaying() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onFinishPlaying(module);
            }
        });
    }

    private void internalOnError(final Error error) {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onError(module, error);
            }
        });
    }


    /**
     * Same as calling the constructor, so it must also run on a thread with a Looper.
     */
    public static SpeechKitVinsModule create(String appKey, String model, SpeechKitVinsModuleListener listener) {
        return new SpeechKitVinsModule(appKey, model, listener);
    }

    public SpeechKitVinsModule(String appKey, String model, SpeechKitVinsModuleListener listener) {
        // make sure SpeechKit is initialized before the native objects are created
        SpeechKit.getInstance();

        // Handler() throws if the current thread has no Looper, so construction fails on a plain
        // worker thread.
        this.handler = new Handler();

        this.listener = listener;

        // Must come before createNativeModule because the module is created with this listener id.
        this.nativeListenerId = createNativeListener();

        this.nativeModuleId = createNativeModule(appKey, model, nativeListenerId);
    } // constructor;

    @Override
    public String getName() {
        // Like the other getters, this returns whatever the native module reports for the stored
        // handle.
        return nativeGetName(nativeModuleId);
    }

    @Override
    public String getVersion() {
        return nativeGetVersion(nativeModuleId);
    }

    @Override
    public String getData() {
        return nativeGetData(nativeModuleId);
    }

    @Override
    public boolean isSequential() {
        return nativeIsSequential(nativeModuleId);
    }

    @Override
    public void onCommand(String name, String params) {
        nativeOnCommand(nativeModuleId, name, params);
    }

    public void startRecognition() {
        nativeStartRecognition(nativeModuleId);
    }

    public void stopRecognition() {
        nativeStopRecognition(nativeModuleId);
    }

    public void startPlaying() {
        // startPlaying is the only forwarding method that logs; the others call native code
        // silently.
        Log.v(TAG, "startPlaying()");
        nativeStartPlaying(nativeModuleId);
    }

    public void cancelVocalization() {
        nativeCancelVocalization(nativeModuleId);
    }

    /**
     * Native objects are released only here, so their lifetime depends on when the garbage
     * collector finalizes this instance.
     */
    @Override
    protected void finalize() {
        // The module goes first, while the listener it was created with still exists.
        destroyNativeModule(nativeModuleId);
        destroyNativeListener(nativeListenerId);
    } // finalize();

    // JNI calls declaration

    private native long createNativeListener();
    private native void destroyNativeListener(long nativeListenerId);

    /**
     * Returns the handle stored in nativeModuleId; the listener id ties native events to this
     * instance's listener.
     */
    private native long createNativeModule(String appKey, String model, long nativeListenerId);
    private native void destroyNativeModule(long nativeId);

    private native String nativeGetName(long nativeId);
    private native String nativeGetVersion(long nativeId);
    private native String nativeGetData(long nativeId);
    private native boolean nativeIsSequential(long nativeId);
    private native void nativeOnCommand(long nativeId, String command, String params);
    private native void nativeStartRecognition(long nativeId);
    private native void nativeStopRecognition(long nativeId);
    private native void nativeStartPlaying(long nativeId);
    private native void nativeCancelVocalization(long nativeId);


} // class SpeechKitVinsModule;
