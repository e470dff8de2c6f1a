/*
 * Builds a seek map from an MP3 Xing header and converts between playback time and byte position.
 * parse reads the flags and frame count. When the size and table-of-contents bits are both set, it
 * also reads the data size and a 100-entry table, where each entry is a byte position scaled to
 * 0..256 at one percent of the duration. Without the table, every seek lands just after the header
 * frame. With it, getSeekPoints and getPositionUs interpolate between neighbouring entries in
 * opposite directions.
 */
package app.core;

public final class XingSeekMap implements Seeker {
    public final long dataEnd;
    public final long dataSize;
    public final long dataStart;
    public final int headerSize;
    public final long[] seekTable;
    public final long durationUs;

    public XingSeekMap(long dataStart, int headerSize, long durationUs) {
        this(dataStart, headerSize, durationUs, -1L, null);
    }

    public static XingSeekMap parse(
            long inputLength,
            long position,
            Mp3Header.FrameInfo mp3FrameInfo,
            ParsableByteArray frame) {
        int samplesPerFrame = mp3FrameInfo.samplesPerFrame;
        int sampleRate = mp3FrameInfo.sampleRate;
        int flags = frame.readInt();
        // Bit 0 marks the frame count; without it the duration is unknown, so no map is built.
        if ((flags & 1) != 1) {
            return null;
        }

        int frameCount = frame.readUnsignedIntToInt();
        if (frameCount == 0) {
            return null;
        }

        // Frames times samples per frame over the sample rate, in microseconds: 1000 frames of
        // 1152 samples at 44100 Hz give about 26.12 s.
        long durationUs =
                MediaUtils.scaleLargeTimestamp(frameCount, 1_000_000L * samplesPerFrame, sampleRate);
        // Bits 1 and 2 mark the byte count and the table; seeking needs both.
        if ((flags & 0x6) != 0x6) {
            return new XingSeekMap(position, mp3FrameInfo.frameSize, durationUs);
        }
        // Read the rest of the table of contents needed for constructing a SeekMap.
        long dataSize = frame.readUnsignedInt();
        long[] seekTable = new long[100];
        for (int i = 0; i < 100; i++) {
            seekTable[i] = frame.readUnsignedByte();
        }

        // A size mismatch is only logged; the header's own data size is kept.
        if (inputLength != -1L && inputLength != position + dataSize) {
            Logger2.warn("XingSeeker", "XING data size mismatch: " + inputLength + ", " + (position + dataSize));
        }
        return new XingSeekMap(position, mp3FrameInfo.frameSize, durationUs, dataSize, seekTable);
    }

    public XingSeekMap(long dataStart, int headerSize, long durationUs, long dataSize, long[] seekTable) {
        this.dataStart = dataStart;
        this.headerSize = headerSize;
        this.durationUs = durationUs;
        this.seekTable = seekTable;
        this.dataSize = dataSize;
        // -1 means an unknown data size, so the end position is unknown too.
        dataEnd = dataSize != -1L ? dataStart + dataSize : -1L;
    }

    @Override
    public boolean isSeekable() {
        return seekTable != null;
    }

    @Override
    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        if (!isSeekable()) {
            return new SeekMap.SeekPoints(new SeekPoint(0L, dataStart + headerSize));
        }
        timeUs = MediaUtils.constrainValue(timeUs, 0L, durationUs);
        // fx is the percent of duration. With entries 10 at index 25 and 14 at index 26, a time at
        // 25.5% gives fy = 10 + 0.5 × 4 = 12, which is 12/256 of the data size.
        double fx = (timeUs * 100.0) / durationUs;
        double fy;
        if (fx <= 0.0) {
            fy = 0.0;
        } else if (fx >= 100.0) {
            fy = 256.0;
        } else {
            int fxPart = (int) fx;
            long[] seekTable = Assertions.checkNotNull(this.seekTable);
            double fa;
            // After the last entry the interpolation target is 256, the end of the data.
            if (fxPart == 99) {
                fa = 256.0;
            } else {
                fa = seekTable[fxPart + 1];
            }
            double fb = seekTable[fxPart];
            fy = fb + (fx - (double) fxPart) * (fa - fb);
        }
        // Clamped so the target never falls inside the header frame or beyond the last data byte.
        long targetPosition = MediaUtils.constrainValue(Math.round(fy / 256.0 * dataSize), headerSize, dataSize - 1L);
        return new SeekMap.SeekPoints(new SeekPoint(timeUs, dataStart + targetPosition));
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public long getDataEndPosition() {
        return dataEnd;
    }

    @Override
    public long getPositionUs(long position) {
        position -= dataStart;
        // Offsets within the header frame, and all offsets when there is no table, map to time
        // zero.
        if (!isSeekable() || position <= headerSize) {
            return 0L;
        }
        long[] seekTable = Assertions.checkNotNull(this.seekTable);
        // Inverse of getSeekPoints: the offset is scaled to 0..256, MediaUtils.binarySearchFloor
        // picks the table index, and the time is interpolated between that index and the next.
        // Equal neighbours give fraction 0, which avoids dividing by zero.
        double fx = (position * 256.0) / dataSize;
        int tp1 = MediaUtils.binarySearchFloor(seekTable, (long) fx, true, true);
        long tA = timeOfTableIndex(tp1);
        long fa = seekTable[tp1];
        long tB = timeOfTableIndex(tp1 + 1);
        long fb = (tp1 == 99) ? 256 : seekTable[tp1 + 1];
        double tableIndexFraction = (fa == fb) ? 0 : ((fx - fa) / (fb - fa));
        return tA + Math.round(tableIndexFraction * (tB - tA));
    }

    public final long timeOfTableIndex(int tableIndex) {
        // Each table index is one percent of the duration, so index 50 of a 10 s stream is 5 s.
        return durationUs * tableIndex / 100L;
    }
}
