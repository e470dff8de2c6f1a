package app.core;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

import java.nio.ByteBuffer;

public final class Mp3TimestampTracker {
  public long startTimeUs;
  public long sampleCount;
  public boolean invalidHeader;

  /**
   * Example: at 44100 Hz with sampleCount 44629, the result is startTimeUs + 1000000.
   */
  public final long computeTimeUs(long sampleRate) {
    // The sample count is offset by a fixed 529 samples and never goes below the start time.
    return startTimeUs + Math.max(0L, (sampleCount - 529L) * 1000000L / sampleRate);
  }

  public void reset() {
    startTimeUs = 0;
    sampleCount = 0;
    invalidHeader = false;
  }

  public long getTimeUs(Format format) {
    return computeTimeUs(format.sampleRate);
  }

  /**
   * Returns the time of the first sample in this buffer. Buffer data must hold at least the 4
   * header bytes.
   */
  public long updateTimestamp(Format format, DecoderInputBuffer buffer) {
    if (sampleCount == 0) {
      // The first buffer anchors all following timestamps.
      startTimeUs = buffer.timeUs;
    }
    if (invalidHeader) {
      return buffer.timeUs; // After an invalid header the buffer timestamps are passed through.
    }
    ByteBuffer buffer1 = (ByteBuffer) Assertions.checkNotNull(buffer.data);
    int header = 0;
    for (int i = 0; i < 4; i++) {
      header = (header << 8) | (buffer1.get(i) & 0xFF);
    }
    int frameCount = Mp3Header.parseFrameSampleCount(header);

    // -1 marks an unparsable header; invalidHeader is cleared only by reset(), so every later
    // buffer also passes through.
    if (frameCount == -1) {
      invalidHeader = true;
      sampleCount = 0;
      startTimeUs = buffer.timeUs;
      Logger2.warn("C2Mp3TimestampTracker", "MPEG audio header is invalid.");
      return buffer.timeUs;
    }

    // Read before adding this frame's samples, so the frame gets the time of its own first sample.
    final long time = getTimeUs(format);
    sampleCount += frameCount;
    return time;
  }

}
