/*
 * Static helper that starts a new AudioFocusRequest.Builder preloaded with an existing request's
 * settings.
 */
package app.core;

import android.media.AudioFocusRequest;

public abstract class AudioFocusBuilders {
    public static AudioFocusRequest.Builder toBuilder(AudioFocusRequest request) {
        return new AudioFocusRequest.Builder(request);
    }
}
