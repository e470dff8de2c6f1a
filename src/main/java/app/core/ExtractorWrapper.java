/*
 * Adapts an Extractor to the ChunkExtractor interface. init and reset pass straight through, read
 * turns the extractor's result code into a boolean, and recreate builds a fresh extractor of the
 * same type from the stored format and timestamp adjuster. Reusable types are not recreated;
 * WebVTT and the four packed-audio types are.
 */
package app.core;

import java.io.IOException;

public final class ExtractorWrapper implements ChunkExtractor {
    // Shared holder passed to every read call.
    public static final PositionHolder positionHolder = new PositionHolder();
    public final Extractor extractor;
    public final com.google.android.exoplayer2.m format;
    public final TimestampAdjuster trackOutput;

    public ExtractorWrapper(Extractor extractor, com.google.android.exoplayer2.m format, TimestampAdjuster timestampAdjuster) {
        this.extractor = extractor;
        this.format = format;
        this.trackOutput = timestampAdjuster;
    }

    @Override
    public void reset() {
        // Seeks to position 0 with time 0, returning the extractor to its start.
        this.extractor.seek(0L, 0L);
    }

    @Override
    public boolean read(ExtractorInput extractorInput) throws IOException {
        // True only when extractor.read returns 0; any other result code gives false.
        return this.extractor.read(extractorInput, positionHolder) == 0;
    }

    @Override
    public void init(ExtractorOutput extractorOutput) {
        this.extractor.init(extractorOutput);
    }

    @Override
    public boolean isPackedAudioExtractor() {
        Extractor extractor = this.extractor;
        return (extractor instanceof AdtsExtractor) || (extractor instanceof Ac3Extractor) || (extractor instanceof Ac4Extractor) || (extractor instanceof Mp3Extractor);
    }

    @Override
    public boolean isReusable() {
        Extractor extractor = this.extractor;
        return (extractor instanceof TsExtractor) || (extractor instanceof FragmentedMp4Extractor);
    }

    @Override
    public ChunkExtractor recreate() {
        // Only non-reusable extractors may be recreated; Ts and fragmented MP4 wrappers fail this
        // check before the type switch is reached.
        Assertions.checkState(!isReusable());
        Extractor extractor = this.extractor;
        if (extractor instanceof WebvttExtractor) {
            // WebVTT is rebuilt from this.format.c and the stored TimestampAdjuster, which the
            // other types do not take.
            extractor = new WebvttExtractor(this.format.c, this.trackOutput);
        } else if (extractor instanceof AdtsExtractor) {
            extractor = new AdtsExtractor();
        } else if (extractor instanceof Ac3Extractor) {
            extractor = new Ac3Extractor();
        } else if (extractor instanceof Ac4Extractor) {
            extractor = new Ac4Extractor();
        } else if (extractor instanceof Mp3Extractor) {
            extractor = new Mp3Extractor();
        } else {
            String valueOf = String.valueOf(this.extractor.getClass().getSimpleName());
            // When getSimpleName is empty, as for an anonymous class, the message carries no type
            // name.
            throw new IllegalStateException(valueOf.length() != 0 ? "Unexpected extractor type for recreation: ".concat(valueOf) : new String("Unexpected extractor type for recreation: "));
        }
        return new ExtractorWrapper(extractor, this.format, this.trackOutput);
    }
}
