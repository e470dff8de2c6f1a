/*
 * Speech recognition front end that picks one of two engines for each instance and reports events
 * to a RecognizerListener. The constructor sets skRecognizerInUse. When it is true, every control
 * method forwards to a native recognizer created with a native listener binding. When it is false,
 * an android.speech.SpeechRecognizer is driven instead, and its RecognitionListener callbacks are
 * turned into the same internal events. Each internal event method posts to a Handler made on the
 * constructing thread, so listener calls happen on that thread. On the platform path, cancel()
 * destroys the platform recognizer and sets wasCancelled, after which start, finishRecording and
 * cancel only report error 12.
 */
package ru.yandex.speechkit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import androidx.annotation.RequiresPermission;
import android.util.Log;

public class Recognizer {
    private RecognizerListener listener;
    private Handler handler;

    private long native_listenerBinding;
    private long native_recognizer;

    /**
     * Set only on the platform path; it stays null when the native recognizer is in use.
     */
    private SpeechRecognizer androidRecognizer;

    /**
     * Fixed in the constructor and checked by every engine-dependent method to choose between the
     * native handle and androidRecognizer.
     */
    private boolean skRecognizerInUse;
    /**
     * language and model are returned directly by getLanguage and getModel on the platform path;
     * on the native path those getters ask the native recognizer instead.
     */
    private String language;
    private String model;

    /**
     * Set only on the platform path, by the first cancel(), and never reset, so a cancelled
     * platform Recognizer cannot be started again.
     */
    private boolean wasCancelled;

    /**
     * Language codes passed to create; RecognizerHelper.isSupportedLanguage judges the code given,
     * and that result helps pick the engine.
     */
    public abstract static class Language {
        public static final String RUSSIAN = "ru-RU";
        public static final String ENGLISH = "en-EN";
        public static final String TURKISH = "tr-TR";
        public static final String UKRAINIAN = "uk-UA";
    }

    /**
     * Model names passed to create; on the native path they go to native_Create unchanged, and on
     * the platform path they are only stored and returned by getModel.
     */
    public abstract static class Model {
            /**
             * General-purpose model.
             */
            @Deprecated
            public static final String GENERAL = "general";
            /**
             * Music recognition.
             */
            public static final String MUSIC = "music";
            /**
             * A person's name, surname and patronymic.
             */
            public static final String NAMES = "names";
            /**
             * Month names, week days, date-time information, date formats.
             */
            public static final String DATES = "dates";
            /**
             * The model is optimized for purchase queries.
             */
            public static final String BUYING = "buying";
            /**
             * Voice search queries.
             */
            public static final String QUERIES = "queries";
            /**
             * Notes. The model is optimized for short notes that usually haven’t got complex grammatical constructions.
             */
            public static final String NOTES = "notes";
            /**
             * Names of cities, streets, geographical objects, unusual geographic terms.
             */
            public static final String MAPS = "maps";
            /**
             * Numbers: cardinal, ordinal, numeral adjectives.
             */
            public static final String NUMBERS = "numbers";

            //Deprecated models:

            @Deprecated
            public static final String FREEFORM = "freeform";
        }

    /**
     * Creates new Recognizer object in which vad is disabled.
     */
    public static Recognizer create(String language, String model, RecognizerListener listener) {
        Log.d("SpeechKit", "Recognizer.create(" + language + ", " + model + ")");
        return createInternal(language, model, listener, false, false);
    }

    /**
     * Same as the three-argument overload, but the caller chooses voice activity detection; on the
     * platform path the flag is not used.
     */
    public static Recognizer create(String language, String model, RecognizerListener listener, boolean vadEnabled) {
        Log.d("SpeechKit", "Recognizer.create(" + language + ", " + model + ", " + vadEnabled + ")");
        return createInternal(language, model, listener, vadEnabled, false);
    }

    /**
     * Both public factories pass recognizeMusic as false, so from the code here native_Create
     * always receives false for it.
     */
    private static Recognizer createInternal(String language, String model,
                                             RecognizerListener listener,
                                             boolean vadEnabled, boolean recognizeMusic) {
        Log.d("SpeechKit", "Recognizer.createInternal(" + language + ", " + model + ", " + vadEnabled + ", " + recognizeMusic + ")");
        return new Recognizer(language, model, listener, vadEnabled, recognizeMusic);
    }

    private Recognizer(String language, String model,
                       RecognizerListener listener,
                       Boolean vadEnabled, boolean recognizeMusic) {
        Log.d("SpeechKit", "Recognizer" + "(" + language + ", " + model + ", " + vadEnabled + ", " + recognizeMusic + ")");
        // The instance is fetched first because the platform path needs its context to create the
        // SpeechRecognizer.
        SpeechKit speechKit = SpeechKit.getInstance();
        this.listener = listener;
        this.handler = new Handler();

        this.language = language;
        this.model = model;
        // The platform recognizer is used only when it is allowed and the language is not
        // supported. For example, allowed=true with an unsupported language gives
        // mustUseAndroidSpeechRecognizer=true and skRecognizerInUse=false. allowed=false keeps the
        // native engine even for an unsupported language.
        boolean platformRecognizerAllowed = RecognizerHelper.isPlatformRecognizerAllowed();
        boolean supportedLanguage = RecognizerHelper.isSupportedLanguage(language);
        boolean mustUseAndroidSpeechRecognizer = platformRecognizerAllowed && !supportedLanguage;

        this.skRecognizerInUse = !mustUseAndroidSpeechRecognizer;
        if (this.skRecognizerInUse) {
            // The binding is created before the recognizer because native_Create takes its handle;
            // finalize destroys them in the reverse order.
            this.native_listenerBinding = native_ListenerBindingCreate();
            this.native_recognizer = native_Create(language, model, this.native_listenerBinding, vadEnabled, recognizeMusic);
        } else {
            androidRecognizer = SpeechRecognizer.createSpeechRecognizer(speechKit.getContext());
            // Each platform callback is mapped onto an internal event method, so the listener
            // receives the same event methods whichever engine runs.
            androidRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle bundle) {
                    Recognizer.this.onRecordingBeginInternal();
                }

                @Override
                public void onBeginningOfSpeech() {
                    Recognizer.this.onSpeechDetectedInternal();
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                    Recognizer.this.onPowerUpdatedInternal(rmsdB);
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                    Recognizer.this.onSoundDataRecordedInternal(buffer);
                }

                @Override
                public void onEndOfSpeech() {
                    Recognizer.this.onSpeechEndsInternal();
                }

                @Override
                public void onError(int error) {
                    // Platform error codes are converted by RecognizerHelper before they reach the
                    // listener.
                    Error skError = RecognizerHelper.androidErrorToSKError(error);
                    Recognizer.this.onErrorInternal(skError);
                }

                @Override
                public void onResults(Bundle results) {
                    Recognition recognition = RecognizerHelper.convertAndroidToSKResults(results);
                    // A null conversion becomes error 14, so a final platform result always
                    // reaches the listener as either a recognition or an error.
                    if (recognition != null) {
                        Recognizer.this.onRecognitionDoneInternal(recognition);
                    } else {
                        Recognizer.this.onErrorInternal(new Error(14, "Null results"));
                    }
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                    Recognition recognition = RecognizerHelper.convertAndroidToSKPartialResults(partialResults);
                    // Null partial results are dropped silently; non-null ones are always reported
                    // with endOfUtterance fixed to true.
                    if (recognition != null) {
                        Recognizer.this.onPartialResultsInternal(recognition, true);
                    }
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }

            });
            Log.d("SpeechKit", "Recognizer" + "(): " + "android.speech.SpeechRecognizer will be used");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d("SpeechKit", "Recognizer" + ".finalize()");
        super.finalize();

        // On the native path the recognizer is destroyed before the binding it was built with.
        // The platform recognizer is destroyed on the handler's thread unless cancel already did.
        if (this.skRecognizerInUse) {
            native_Destroy(this.native_recognizer);
            native_ListenerBindingDestroy(this.native_listenerBinding);
        } else if (!wasCancelled && androidRecognizer != null) {
            final SpeechRecognizer recognizer = androidRecognizer;
            handler.post(new Runnable() {
                public void run() {
                    recognizer.destroy();
                }
            });
        }

        // Any queued runnable that runs after this point finds listener null and does nothing.
        handler = null;
        listener = null;
    }

    /**
     * Only the native side is asked; the platform recognizer is not considered here.
     */
    public static boolean isRecognitionAvailable() {
        Log.d("SpeechKit", "Recognizer.isRecognitionAvailable()");
        return native_isRecognitionAvailable();
    }

    /**
     * Connects to the recognizer service and start listening.
     * Requires the {@link android.Manifest.permission#RECORD_AUDIO} permission.
     */
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public void start() {
        Log.d("SpeechKit", "Recognizer.start()");
        // The native path starts the native recognizer. The platform path builds an intent from
        // this class's package name and the language. After a platform cancel, the only effect is
        // error 12 sent to the listener.
        if (skRecognizerInUse) {
            native_start(this.native_recognizer);
        } else if (!wasCancelled) {
            // getLanguage() returns the stored language here, since this branch runs only on the
            // platform path.
            Intent recognizerIntent = RecognizerHelper.buildIntent(getClass().getPackage().getName(), getLanguage());
            androidRecognizer.startListening(recognizerIntent);
        } else {
            onErrorInternal(new Error(12, "Service in not available."));
        }
    }

    /**
     * Stops listening and wait to complete recognition.
     */
    public void finishRecording() {
        Log.d("SpeechKit", "Recognizer.finishRecording()");
        // Follows the same three-way split as start: native finish, platform stopListening, or
        // error 12 after a platform cancel.
        if (skRecognizerInUse) {
            native_finishRecording(this.native_recognizer);
        } else if (!wasCancelled) {
            androidRecognizer.stopListening();
        } else {
            onErrorInternal(new Error(12, "Service in not available."));
        }
    }

    public void cancel() {
        Log.v("SpeechKit", "Recognizer.cancel()");
        if (skRecognizerInUse) {
            native_cancel(this.native_recognizer);
        } else if (!wasCancelled) {
            wasCancelled = true;
            androidRecognizer.cancel();
            androidRecognizer.destroy();
            onErrorInternal(new Error(9, "Recognizer was cancelled."));
        } else {
            onErrorInternal(new Error(12, "Service in not available."));
        }
    }

    public String getLanguage() {
        Log.v("SpeechKit", "Recognizer.getLanguage()");
        if (skRecognizerInUse) {
            return native_getLanguage(this.native_recognizer);
        } else {
            return this.language;
        }
    }

    public String getModel() {
        Log.v("SpeechKit", "Recognizer.getModel()");
        if (skRecognizerInUse) {
            return native_getModel(this.native_recognizer);
        } else {
            return this.model;
        }
    }

    public void setVADEnabled(boolean vadEnabled) {
        Log.d("SpeechKit", "Recognizer.setVADEnabled(" + vadEnabled + ")");
        // Only the native recognizer takes a VAD setting; on the platform path the value is only
        // logged.
        if (skRecognizerInUse) {
            native_setVADEnabled(this.native_recognizer, vadEnabled);
        } else {
            Log.d("SpeechKit", "Recognizer.setVADEnabled()" + " does nothing for Android SpeechRecognizer");
        }
    }

    /**
     * Return a logical value that defines whether VAD is enabled or not.
     *
     * Required permissions: none.
     *
     * @return A logical value indicating whether VAD is enabled.
     */
    public boolean getVADEnabled() {
        Log.d("SpeechKit", "Recognizer.getVADEnabled()");
        // The platform path reports false whatever was passed to create or setVADEnabled.
        if (skRecognizerInUse) {
            return native_getVADEnabled(this.native_recognizer);
        } else {
            Log.d("SpeechKit", "Recognizer.getVADEnabled()" + ": always returns false" + " for Android SpeechRecognizer");
            return false;
        }
    }

    /**
     * Mutes the microphone.
     *
     * Required permissions: none.
     */
    public void mute() {
        Log.d("SpeechKit", "Recognizer" + ".mute()");
        // mute and unmute act only on the native recognizer; on the platform path they log and do
        // nothing.
        if (skRecognizerInUse) {
            native_mute(this.native_recognizer);
        } else {
            Log.d("SpeechKit", "Android SpeechRecognizer" + " doesn't support mute()");
        }
    }

    /**
     * Unmutes the microphone.
     * Required permissions: none.
     */
    public void unmute() {
        Log.d("SpeechKit", "Recognizer" + ".unmute()");
        if (skRecognizerInUse) {
            native_unmute(this.native_recognizer);
        } else {
            Log.d("SpeechKit", "Android SpeechRecognizer" + " doesn't support unmute()");
        }
    }

    /** @exclude */
    abstract class MyRunnable implements Runnable {
        /**
         * The Recognizer handed to each listener call; the anonymous subclasses read listener when
         * they run, not when they are posted.
         */
        protected Recognizer recognizer;

        public MyRunnable(Recognizer recognizer) {
            this.recognizer = recognizer;
        }
    }

    /** @exclude */
    private void onRecordingBeginInternal() {
        // Every internal event method follows this pattern: it posts to handler so the listener
        // runs on the handler's thread, and it skips the call if listener is null by then.
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onRecordingBegin(this.recognizer);
                }
            }
        });
    }

    /** @exclude */
    private void onSpeechDetectedInternal() {
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onSpeechDetected(this.recognizer);
                }
            }
        });
    }

    /** @exclude */
    private void onSpeechEndsInternal() {
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onSpeechEnds(this.recognizer);
                }
            }
        });
    }

    /** @exclude */
    private void onRecordingDoneInternal() {
        // No platform callback above maps to this event.
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onRecordingDone(this.recognizer);
                }
            }
        });
    }

    /** @exclude */
    private void onSoundDataRecordedInternal(final byte[] pcm16) {
        // The byte array is handed to the listener as received, with no copy made here.
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onSoundDataRecorded(this.recognizer, pcm16);
                }
            }
        });

    }

    /** @exclude */
    private void onPowerUpdatedInternal(final float power) {
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onPowerUpdated(this.recognizer, power);
                }
            }
        });

    }

    /** @exclude */
    private void onPartialResultsInternal(final Recognition results, final boolean endOfUtterance) {
        // endOfUtterance is captured as final, so the posted runnable uses the value given at post
        // time.
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onPartialResults(this.recognizer, results, endOfUtterance);
                }
            }
        });
    }

    /** @exclude */
    private void onRecognitionDoneInternal(final Recognition results) {
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onRecognitionDone(this.recognizer, results);
                }
            }
        });
    }

    /** @exclude */
    private void onErrorInternal(final Error error) {
        // Carries both engine errors and the errors raised in this class: 9 for cancel, 12 after a
        // platform cancel, and 14 for null platform results.
        handler.post(new MyRunnable(this) {
            public void run() {
                if (listener != null) {
                    listener.onError(this.recognizer, error);
                }
            }
        });
    }

    private native static boolean native_isRecognitionAvailable();

    /**
     * Takes the binding handle and returns the recognizer handle stored in native_recognizer.
     */
    private native long native_Create(String language, String model, long listenerBinding, boolean vadEnabled, boolean recognizeMusic);
    private native long native_CreateMusicRecognizer(String language, String model, long listenerBinding, boolean vadEnabled);
    private native long native_ListenerBindingCreate();

    private native void native_Destroy(long recognizer);
    private native void native_ListenerBindingDestroy(long listenerBinding);

    private native void native_start(long recognizer);
    private native void native_finishRecording(long recognizer);
    private native void native_cancel(long recognizer);

    private native String native_getLanguage(long recognizer);
    private native String native_getModel(long recognizer);

    private native void native_setVADEnabled(long recognizer, boolean enabled);
    private native boolean native_getVADEnabled(long recognizer);
    private native void native_mute(long recognizer);
    private native void native_unmute(long recognizer);
}
