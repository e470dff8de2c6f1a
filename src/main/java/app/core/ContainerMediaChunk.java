/*
 * Media chunk that loads its data through a ChunkExtractor and can resume after a partial load.
 * load() sets up the extractor only on the first attempt, reopens the data source from
 * nextLoadPosition, and feeds the input to the extractor until the extractor stops or cancelLoad
 * sets the flag. It then records how far it got. isLoadCompleted is true only for a load that
 * finished without being cancelled.
 */
package app.core;

import java.io.IOException;

public class ContainerMediaChunk extends MediaChunk {
    public final int chunkOffset;
    public final long timestampOffsetUs;
    public final ChunkExtractor extractor;
    /**
     * Progress in the same units that dataSpec.e takes. While it is 0, the next load also
     * initializes the extractor.
     */
    public long nextLoadPosition;
    /**
     * Volatile so that a cancelLoad call from another thread is seen by the read loop in load.
     */
    public volatile boolean loadCanceled;
    public boolean loadCompleted;

    public ContainerMediaChunk(MediaDataSource mediaDataSource,
                               com.google.android.exoplayer2.upstream.a dataSpec,
                               com.google.android.exoplayer2.m trackFormat,
                               int trackSelectionReason,
                               Object trackSelectionData,
                               long startTimeUs,
                               long endTimeUs,
                               long clippedStartTimeUs,
                               long clippedEndTimeUs,
                               long chunkIndex,
                               int chunkOffset,
                               long timestampOffsetUs,
                               ChunkExtractor extractor) {
        super(mediaDataSource, dataSpec, trackFormat, trackSelectionReason,
                trackSelectionData, startTimeUs, endTimeUs, clippedStartTimeUs,
                clippedEndTimeUs, chunkIndex);
        this.chunkOffset = chunkOffset;
        this.timestampOffsetUs = timestampOffsetUs;
        this.extractor = extractor;
    }

    @Override
    public final void load() throws IOException {
        // Clip bounds are shifted by subtracting timestampOffsetUs. A 5,000,000 us start with a
        // 1,000,000 us offset becomes 4,000,000, and the unset marker passes through unchanged.
        if (nextLoadPosition == 0) {
            ChunkExtractorInput extractorInput = getOutput();
            extractorInput.setSampleOffsetUs(timestampOffsetUs);
            extractor.init(getExtractorOutput(extractorInput),
                    /* startTimeUs= */ this.clippedStartTimeUs == -9223372036854775807L
                            ? -9223372036854775807L : (this.clippedStartTimeUs - timestampOffsetUs),
                    /* endTimeUs= */ this.clippedEndTimeUs == -9223372036854775807L
                            ? -9223372036854775807L : (this.clippedEndTimeUs - timestampOffsetUs));
        }
        try {
            // Opening from nextLoadPosition lets a repeated call to load continue where the
            // previous one stopped.
            com.google.android.exoplayer2.upstream.a loadDataSpec = dataSpec.e(nextLoadPosition);
            ExtractorInput input =
                    new DefaultExtractorInput(
                            dataSource,
                            loadDataSpec.g,
                            dataSource.open(loadDataSpec));
            try {
                while (!loadCanceled && extractor.read(input)) {
                    // Do nothing.
                }
            } finally {
                // Runs in finally so progress is kept even when read throws.
                nextLoadPosition = input.getPosition() - dataSpec.g;
            }
        } finally {
            // Closes the data source on every exit path, including exceptions from open or read.
            DataSourceUtil.closeQuietly(dataSource);
        }
        loadCompleted = !loadCanceled;
    }

    @Override
    public final void cancelLoad() {
        loadCanceled = true;
    }

    @Override
    public long getNextChunkIndex() {
        // For example, chunkIndex 10 with chunkOffset 1 gives 11.
        return chunkIndex + chunkOffset;
    }

    @Override
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    /**
     * Called just before the extractor loads the first sample in the chunk.
     * <p>
     * Allows implementations to override the extractor's output.</p>
     *
     * @param extractorOutput The extractor's original output.
     * @return The extractor output to use for this chunk.
     */
    public ChunkExtractor.ChunkExtractorOutput getExtractorOutput(ChunkExtractorInput extractorOutput) {
        return extractorOutput;
    }

}
