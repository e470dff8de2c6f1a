/*
 * Exposes one HLS track group as a SampleStream by delegating to a sample queue in the
 * HlsStreamWrapper. bindSampleQueue must run before reading. It stores the wrapper's answer in
 * state, either a queue index or one of the negative markers. Reads, skips and readiness checks
 * reach the wrapper only while that index is bound.
 */
package app.core;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.source.hls.SampleQueueMappingException;

public final class HlsSampleStream implements SampleStream {
    public final HlsStreamWrapper sampleQueue;
    // -1: not bound yet; -2 and -3: the track has no sample queue mapped to it
    public int state;
    public final int trackGroupIndex;

    public HlsSampleStream(HlsStreamWrapper sampleQueue, int trackGroupIndex) {
        this.sampleQueue = sampleQueue;
        this.trackGroupIndex = trackGroupIndex;
        this.state = -1;
    }

    public final boolean isBound() {
        int current = this.state;
        // Every value other than the three markers counts as a queue index.
        return (current == -1 || current == -3 || current == -2) ? false : true;
    }

    public void bindSampleQueue() {
        // Binding twice without an unbind in between fails this assertion.
        Assertions.checkArgument(this.state == -1);
        this.state = this.sampleQueue.bindSampleQueueToSampleStream(this.trackGroupIndex);
    }

    public void unbindSampleQueue() {
        if (this.state != -1) {
            this.sampleQueue.unbindSampleQueue(this.trackGroupIndex);
            this.state = -1;
        }
    }

    @Override
    public boolean isReady() {
        // A -3 track is always reported ready, so callers read it without waiting on the wrapper.
        return this.state == -3 || (isBound() && this.sampleQueue.isReady(this.state));
    }

    @Override
    public void maybeThrowError() throws DrmSession.DrmSessionException, SampleQueueMappingException {
        int current = this.state;
        // -2 becomes a mapping exception built from a field of the group's first format; -1 checks
        // the wrapper as a whole, and -3 has nothing to check.
        if (current == -2) {
            throw new SampleQueueMappingException(this.sampleQueue.getTrackGroups().c(this.trackGroupIndex).d(0).l);
        }
        if (current == -1) {
            this.sampleQueue.maybeThrowError();
        } else if (current != -3) {
            this.sampleQueue.maybeThrowError(current);
        }
    }

    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
        if (this.state == -3) {
            buffer.l(4);
            return -4;
        }
        if (isBound()) {
            return this.sampleQueue.readData(this.state, formatHolder, buffer, readFlags);
        }
        return -3;
    }

    @Override
    public int skipData(long positionUs) {
        if (isBound()) {
            return this.sampleQueue.skipData(this.state, positionUs);
        }
        return 0;
    }
}
