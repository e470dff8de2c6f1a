/*
 * Contract for building a renderer array from a handler and the video, audio, text and metadata
 * listeners.
 */
package app.core;

import android.os.Handler;

public interface RenderersFactory {
    com.google.android.exoplayer2.y[] createRenderers(Handler handler, VideoListener videoListener, com.google.android.exoplayer2.audio.b audioListener, TextListener textListener, MetadataListener metadataListener);
}
