/*
 * Names a renderer and its track type and reports, as ints, its support for a format and for mixed
 * MIME type adaptation.
 */
package app.core;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface RendererCapabilities {
    String getName();

    int getTrackType();

    int supportsMixedMimeTypeAdaptation();

    int supportsFormat(com.google.android.exoplayer2.m format) throws ExoPlaybackException;
}
