/*
 * Plays synthesized 16-bit mono PCM chunks through one AudioTrack shared by every instance,
 * writing on one shared background thread. It reports completion or errors to a native player
 * identified by cPlayer. play posts each chunk's bytes to that thread and queues the chunk's
 * length in milliseconds. A Timer chain waits out each length in turn, and when it reaches the
 * zero marker added by setAllSoundSent, playingDone reports the end. After cancel sets stopped,
 * play, setAllSoundSent and release do nothing for this instance.
 */
package ru.yandex.speechkit.internal;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.Synthesis;

/**
 * Класс, ответственный за воспроизведение звука синтеза. Служебный класс. Используется в JNI.
 */

class SoundPlayerHelper {
	static final String TAG = "SpeechKit";
	static  final int BYTES_IN_FRAME = 2;

	private static HandlerThread playerThread;
	private static Object playerThreadGuard = new Object();

	private static AudioTrack audioTrack;
	private static Object audioTrackGuard = new Object();
	private int offset;
	private Synthesis synthesis;
	private long cPlayer = 0;
	private boolean stopped;
	private Timer timer = null;
	private int lastPosition = -1;
	private ConcurrentLinkedQueue<Integer> timingsQueue = null;
	private Object timingsQueueGuard = new Object();

	public SoundPlayerHelper(long cPlayer, int sampleRate) {	
		Log.v(TAG, "SoundPlayerHelper()");
		this.cPlayer = cPlayer;
		stopped = false;
		synchronized(playerThreadGuard) {
			// Created once and never replaced, so all instances share its queue and their writes
			// run one at a time.
			if (playerThread == null) {
				playerThread = new HandlerThread("PlayerThread");
				playerThread.start();
			}			
		}
		final int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		synchronized(audioTrackGuard) {
			// Only the first instance builds the track, so its sample rate fixes playback for
			// later instances whatever rate they pass.
			if (audioTrack == null) {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
						minSize, AudioTrack.MODE_STREAM);
	            if(audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
	            	onError(Error.fromCode(3));
			}
		}
		// Reset before any play call of this instance. offset counts bytes
		// queued since then, and 0 means the next play call starts a new timing sequence.
		offset = 0;
	}
	
	public void onError(final Error error) {
		call_onPlayerError(cPlayer, error.getCode());
	}
	
	public void play(final Synthesis synthesisToPlay) {
		Log.v(TAG, "SoundPlayerHelper.play()");
		if (stopped)  return;

		synthesis = synthesisToPlay;
		
		Log.v(TAG, "Offset: " + Integer.toString(offset));

		// An empty chunk is reported as error code 10 and nothing is queued.
		if(synthesisToPlay.getAudio().getData().length <= 0)
		{
			call_onPlayerError(cPlayer, 10);
			return;
		}

		// A one-byte chunk counts as the end marker; setAllSoundSent runs before that chunk is
		// queued.
		if (synthesisToPlay.getAudio().getData().length == 1) {
			setAllSoundSent();
		}

		// Whole milliseconds: 8000 samples at 16000 Hz give 500.
		int chunkPlayingTime = synthesisToPlay.getAudio().getSoundInfo().getSampleCount() * 1000 /
				synthesisToPlay.getAudio().getSoundInfo().getSampleRate();

		Log.v(TAG, "chunkPlayingTime = " + Integer.toString(chunkPlayingTime));
		
		synchronized(timingsQueueGuard) {
			// A new sequence gets a fresh queue and a fresh daemon timer; after playingDone the
			// queue is null, so the next play also starts over.
			if (offset == 0 || timingsQueue == null) {
				timingsQueue = new ConcurrentLinkedQueue<Integer>();
				timer = new Timer(true);
			}
			timingsQueue.add(chunkPlayingTime);
			// Only the chunk that lands in an empty queue starts the timer; later chunks wait for
			// the running chain to reach them.
			if (timingsQueue.size() == 1) {
				Log.v(TAG, "timer.schedule()");
				timer.schedule(new MyTimerTask(), chunkPlayingTime);
			}
		}

		new Handler(playerThread.getLooper()).post(new Runnable() {
			public void run() {
				// Writes posted before cancel are skipped once stopped is set.
				if (stopped) return;
				
				try {
					audioTrack.play();
					synchronized(audioTrackGuard) {				
						audioTrack.write(synthesisToPlay.getAudio().getData(), 0, synthesisToPlay.getAudio().getData().length);						
					}
				} catch(Exception e) {
					onError(Error.fromCode(3));
				}
			}
		});
		// Counts the bytes now, although the write itself runs later on the player thread.
		offset += synthesisToPlay.getAudio().getData().length;
	}
	
	public void cancel() {
		Log.v(TAG, "SoundPlayerHelper.cancel()");
		if (stopped) {
			Log.v(TAG, "SoundPlayerHelper.cancel(): already stopped");
			return;
		}
		stopped = true;
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (audioTrack != null) {
			// pause and flush drop whatever audio the shared track still holds.
			audioTrack.pause();
			audioTrack.flush();
		}
	}
	
	public void setAllSoundSent() {
		if (stopped)  return;

		Log.v(TAG, "SoundPlayerHelper.setAllSoundSent()");
		// a zero period marks the end of the sound
		synchronized(timingsQueueGuard) {
			if (timingsQueue != null) {
				if (timingsQueue.isEmpty()) {
					// the task chain has already stopped, so playing is done now
					playingDone();
				} else {
					timingsQueue.add(0);
				}
			}
		}
	}
	
	public void release() {
		Log.v(TAG, "SoundPlayerHelper::release()");
		if (stopped) return;
		
		cancel();
	}
	
	/** Stops the timer, clears the timings and reports playing done; called under timingsQueueGuard. */
	private void playingDone() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = null;
		lastPosition = -1;
		timingsQueue = null;
		call_onPlayingDone(cPlayer);
	}

	/**
	 * JNI callbacks into the native player whose handle was passed to the constructor.
	 */
	private native void call_onPlayingDone(long player);
	private native void call_onPlayerError(long player, int errorCode);

	class MyTimerTask extends TimerTask {
	    @Override
	    public void run() {
	    	synchronized(timingsQueueGuard) {
	    		if (timingsQueue == null)
	    			return;
	    		// If the track is not playing, the chain ends here without rescheduling.
	    		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
					return;
	    		
	    		// Removes the period that just elapsed; the head is then the next chunk's length
	    		// or the zero end marker.
	    		timingsQueue.poll();
	    		int currentPosition = audioTrack.getPlaybackHeadPosition();
	    		lastPosition = currentPosition;
	    		if (timingsQueue.size() > 0) {
		    		int newPeriod = timingsQueue.peek();
		    		if (newPeriod > 0) {
		    			Log.d(TAG, "TimerTask.run(): new period = " + Integer.toString(newPeriod));
		    			timer.schedule(new MyTimerTask(), newPeriod);
		    		} else {
		    			Log.d(TAG, "TimerTask.run(): playing done.");
		    			playingDone();
		    		}
	    		} else {
	    			Log.d(TAG, "TimerTask.run(): queue is empty.");
	    		}
	    	}
	    }
	}
	
	/**
	 * On finalization, stopping and releasing the shared track are posted to the player thread
	 * before its looper is told to quit.
	 */
	class AudioTrackFinalizer {
		@Override
		public void finalize() {			
			Log.v(TAG, "AudioTrackFinalizer: finalizing audio track");
		
			new Handler(playerThread.getLooper()).post(new Runnable() {
				public void run() {
					audioTrack.stop();
					audioTrack.flush();
					audioTrack.release();
				}
			});
			playerThread.getLooper().quit();
		}
	}
}
