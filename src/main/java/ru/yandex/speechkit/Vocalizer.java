package ru.yandex.speechkit;

import android.os.Handler;

/**
 * Wraps a native synthesizer. The public *Internal methods re-post synthesis events to the thread
 * that created the object.
 */
public class Vocalizer {

    private VocalizerListener listener;
    private Handler handler;

    private long native_Vocalizer;

    /**
     * These are bare language codes, unlike the region tags in Recognizer.Language.
     */
    public abstract static class Language {
        public final static String UKRAINIAN = "uk";
        public final static String TURKISH   = "tr";
        public final static String RUSSIAN   = "ru";
        public final static String ENGLISH   = "en";
    }

    public abstract static class Voice {
        public final static String ERMIL    = "ermil";
        public final static String JANE     = "jane";
        public final static String OMAZH    = "omazh";
        public final static String ZAHAR    = "zahar";
        public final static String ALYSS = "alyss";
    }

    private Vocalizer() {
        // Stays zero until createVocalizerInternal stores the handle returned by native_Create.
        this.native_Vocalizer = 0;
        this.listener = null;
        this.handler = new Handler();
    }

	/**
	 * Returns a new Vocalizer object.
     *
	 * @param language Language code. For possible values, see the {@link Vocalizer.Language Language}
	 * constants.
     *
	 * @param text Text to synthesize.
     *
	 * @param highQuality The boolean parameter ‘highQuality’ is used to request high quality output.
	 */
    public static Vocalizer createVocalizer(String language, String text, boolean highQuality) {
        // Defaults to the JANE voice. Both factories pass an empty emotion.
        return Vocalizer.createVocalizerInternal(language, text, highQuality, Voice.JANE, "");
    }

    /**
     * Returns a new Vocalizer object.
     *
     * @param language Language code. For possible values, see the {@link Vocalizer.Language Language}
     * constants.
     *
     * @param text Text to synthesize.
     *
     * @param highQuality The boolean parameter ‘highQuality’ is used to request high quality output.
     *
     * @param voice Voice.
     */
    public static Vocalizer createVocalizer(String language, String text, boolean highQuality, String voice) {
        return Vocalizer.createVocalizerInternal(language, text, highQuality, voice, "");
    }

    private static Vocalizer createVocalizerInternal(String language, String text, boolean highQuality, String voice, String emotion) {
        // Called before the native object is created. The returned instance is unused.
        SpeechKit.getInstance();
        Vocalizer result = new Vocalizer();
        // The Java object is passed to native_Create before its own handle has been stored.
        result.native_Vocalizer = Vocalizer.native_Create(result, language, text, highQuality, voice, emotion);
        return result;
    }

    @Override
    protected void finalize() {
		// Released with no zero check. finalize runs at most once per object, so the handle is
		// released at most once from here.
		Vocalizer.native_Release(this.native_Vocalizer);
    }

    /**
     * Sets the VocalizerListener object.
     *
     * @param listener The object whose methods are called as the synthesis events happen.
     */
    public void setListener(VocalizerListener listener) {
        // The null check runs when each posted event executes, so a listener set after start()
        // still receives events not yet delivered.
        this.listener = listener;
    }

    /**
     * Requests synthesis to be done. Once the synthesis request has been processed, the {@link VocalizerListener#onSynthesisDone}
     * event is triggered.
     */
    public void start() {
		Vocalizer.native_Start(this.native_Vocalizer);
    }

    /**
     * Cancels the current synthesis.
     */
    public void cancel() {
		Vocalizer.native_Cancel(this.native_Vocalizer);
    }

    /**
     * Starts playing of the synthesized audio.
     */
    public void play() {
		Vocalizer.native_Play(this.native_Vocalizer);
    }

	/** @exclude */
    abstract class MyRunnable implements Runnable {
        protected Vocalizer vocalizer;

        public MyRunnable(Vocalizer vocalizer) {
            this.vocalizer = vocalizer;
        }
    }

    /** @exclude */
    public void onSynthesisBeginInternal() {
        // Posted rather than called directly, so the listener always runs on the creating thread
        // and never inside the caller's stack.
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onSynthesisBegin(this.vocalizer);
                }
            }
        });
    }

    /** @exclude */
    public void onSynthesisDoneInternal(final Synthesis synthesis) {
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onSynthesisDone(this.vocalizer, synthesis);
                }
            }
        });
    }

    /** @exclude */
    public void onPlayingBeginInternal() {
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onPlayingBegin(this.vocalizer);
                }
            }
        });
    }

    /** @exclude */
    public void onPlayingDoneInternal() {
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onPlayingDone(this.vocalizer);
                }
            }
        });
    }

    /** @exclude */
    public void onVocalizerErrorInternal(final Error error) {
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onVocalizerError(this.vocalizer, error);
                }
            }
        });
    }

    private static native long native_Create(Vocalizer vocalizer, String language, String text, boolean highQuality, String voice, String emotion);
    private native static void native_Start(long native_vocalizer);
    private native static void native_Cancel(long native_vocalizer);
	private native static void native_Play(long native_vocalizer);
	private native static void native_Release(long native_vocalizer);
}
