/*
 * Provides a static volume setter that leaves the given player unchanged.
 */
package app.core;

public abstract class ExoPlayerVolume {
    public static void setVolume(com.google.android.exoplayer2.y player, float loudness, float gain)
    {
        // Intentionally does nothing.
    }
}
