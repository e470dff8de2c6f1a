/*
 * Validates and decodes FLAC frame headers against the stream's metadata. readFrameHeader unpacks
 * the fixed four header bytes into fields and then runs the checks in an order that matches how
 * the variable-length parts follow in the byte stream: coded frame or sample number, optional
 * block size bytes, optional sample-rate bytes, then the CRC byte. peekFrameHeader and
 * readFrameSampleNumber work on a PeekableInput: they copy peeked bytes into a scratch
 * ParsableBytes and restore the peek position, so the input's read position never moves.
 * SampleNumberHolder carries the decoded first sample number out of a check that also returns a
 * boolean.
 */
package app.core;

import com.google.android.exoplayer2.ParserException;

import java.io.IOException;

public abstract class FlacFrameHeaders {
    /**
     * Must be called with frame positioned just after the coded number, because keys 6 and 7
     * consume extra bytes. A key of 0 yields -1 and is rejected.
     */
    public static boolean isValidBlockSize(ParsableBytes frame, StreamMetadata streamInfo, int blockSizeKey) {
        int blockSize = getBlockSizeFromCode(frame, blockSizeKey);
        return blockSize != -1 && blockSize <= streamInfo.maxBlockSizeSamples;
    }

    /**
     * Reads the CRC byte first, so getPosition then lies just past it. The CRC-8 is computed with
     * initial value 0 over the range from startPosition up to the CRC byte's own position.
     */
    public static boolean isValidCrc8(ParsableBytes frame, int startPosition) {
        int headerCrc = frame.readUnsignedByte();
        int frameLimit = frame.getPosition();
        return headerCrc == ByteUtil.crc8(frame.getData(), startPosition, frameLimit - 1, 0);
    }

    /**
     * A decode failure is reported as false rather than thrown. With fixed blocking the coded
     * value is a frame number, so frame 3 with a maxBlockSizeSamples of 4096 gives sample 12288;
     * with variable blocking it is already the sample number.
     */
    public static boolean readFrameStart(ParsableBytes frame, StreamMetadata streamInfo, boolean variableBlockSizing,
            SampleNumberHolder result) {
        try {
            long sampleOrFrameNumber = frame.readUtf8EncodedLong();
            result.value = variableBlockSizing ? sampleOrFrameNumber : sampleOrFrameNumber * streamInfo.maxBlockSizeSamples;
            return true;
        } catch (NumberFormatException e) {}
        return false;
    }

    /**
     * index is the expected value of the first 16 bits, and its lowest bit selects variable
     * blocking. For a header whose low 16 bits are 0xC908, the fields are block key 12,
     * sample-rate key 9, channel key 0, size bits 4 and reserved bit 0.
     */
    public static boolean readFrameHeader(ParsableBytes frame, StreamMetadata streamInfo, int index, SampleNumberHolder result) {
        int frameStartPosition = frame.getPosition();
        long header = frame.readUnsignedInt();
        long frameSync = header >>> 16;
        if (frameSync != index) {
            return false;
        }
        boolean variableBlockSizing = (1 & frameSync) == 1;
        int blockSizeKey = (int) ((header >> 12) & 0xFL);
        int sampleRateKey = (int) ((header >> 8) & 0xFL);
        int channelAssignmentKey = (int) ((header >> 4) & 0xFL);
        int channelAssignmentBits = (int) ((header >> 1) & 0x7L);
        boolean reservedBit = (header & 0x1L) == 1L;
        // The order of these checks matters. readFrameStart, isValidBlockSize, isValidSampleRate
        // and isValidCrc8 each consume bytes in stream order, and short-circuiting skips the later
        // reads once any check fails.
        return isValidChannelCount(channelAssignmentKey, streamInfo)
                && isValidChannelAssignment(channelAssignmentBits, streamInfo)
                && !reservedBit
                && readFrameStart(frame, streamInfo, variableBlockSizing, result)
                && isValidBlockSize(frame, streamInfo, blockSizeKey)
                && isValidSampleRate(frame, streamInfo, sampleRateKey)
                && isValidCrc8(frame, frameStartPosition);
    }

    /**
     * Key 0 always passes and keys 1 to 11 must equal the stream's lookup key. Key 12 reads kHz,
     * so a byte of 44 gives 44000. Key 13 reads Hz and key 14 reads tens of Hz, so 4410 gives
     * 44100. Key 15 fails.
     */
    public static boolean isValidSampleRate(ParsableBytes frame, StreamMetadata streamInfo, int sampleRateKey) {
        int streamSampleRate = streamInfo.sampleRate;
        if (sampleRateKey == 0) {
            return true;
        } else if (sampleRateKey <= 11) {
            return sampleRateKey == streamInfo.sampleRateLookupKey;
        } else if (sampleRateKey == 12) {
            return frame.readUnsignedByte() * 1000 == streamSampleRate;
        } else if (sampleRateKey <= 14) {
            int sampleRate = frame.readUnsignedShort();
            if (sampleRateKey == 14) {
                sampleRate *= 10;
            }
            return sampleRate == streamSampleRate;
        } else {
            return false;
        }
    }

    /**
     * A value of 0 is accepted, and any other value must equal streamInfo.bitsPerSampleLookupKey.
     */
    public static boolean isValidChannelAssignment(int channelAssignmentKey, StreamMetadata streamInfo) {
        return channelAssignmentKey == 0 || channelAssignmentKey == streamInfo.bitsPerSampleLookupKey;
    }

    /**
     * Keys 0 to 7 encode channels minus one, so key 1 requires 2 channels. Keys 8 to 10 require
     * exactly 2 channels, and keys above 10 fail.
     */
    public static boolean isValidChannelCount(int channelCountKey, StreamMetadata streamInfo) {
        if (channelCountKey <= 7) {
            return channelCountKey == streamInfo.channels - 1;
        }
        return channelCountKey <= 10 && streamInfo.channels == 2;
    }

    /**
     * Both branches restore the peek position to where it stood on entry, so a failed or
     * successful probe leaves the input unchanged. 16 bytes hold 4 fixed bytes, at most 7
     * coded-number bytes, 2 block-size bytes, 2 sample-rate bytes and 1 CRC byte.
     */
    public static boolean peekFrameHeader(PeekableInput input, StreamMetadata streamInfo, int index, SampleNumberHolder result) throws IOException {
        long frameStartPosition = input.getPeekPosition();
        byte[] frameStartBytes = new byte[2];
        input.peekFully(frameStartBytes, 0, 2);
        int frameStartMarker = ((frameStartBytes[0] & 0xFF) << 8) | (frameStartBytes[1] & 0xFF);
        if (frameStartMarker != index) {
            input.resetPeekPosition();
            input.advancePeekPosition((int) (frameStartPosition - input.getPosition()));
            return false;
        }
        ParsableBytes scratch = new ParsableBytes(16);
        System.arraycopy(frameStartBytes, 0, scratch.getData(), 0, 2);
        scratch.setLimit(InputUtil.peekToLength(input, scratch.getData(), 2, 14));
        input.resetPeekPosition();
        input.advancePeekPosition((int) (frameStartPosition - input.getPosition()));
        return readFrameHeader(scratch, streamInfo, index, result);
    }

    /**
     * Peeks the second frame byte to learn the blocking bit, then skips to offset 4 where the
     * coded number starts. It reads 7 bytes for variable blocking and 6 for fixed, resets the peek
     * position, and throws ParserException if decoding fails.
     */
    public static long readFrameSampleNumber(PeekableInput input, StreamMetadata streamInfo) throws IOException {
        input.resetPeekPosition();
        input.advancePeekPosition(1);
        byte[] blockingStrategyByte = new byte[1];
        input.peekFully(blockingStrategyByte, 0, 1);
        boolean variableBlockSizing = (blockingStrategyByte[0] & 1) == 1;
        input.advancePeekPosition(2);
        int needToReadByteCount = variableBlockSizing ? 7 : 6;
        ParsableBytes scratch = new ParsableBytes(needToReadByteCount);
        scratch.setLimit(InputUtil.peekToLength(input, scratch.getData(), 0, needToReadByteCount));
        input.resetPeekPosition();
        SampleNumberHolder holder = new SampleNumberHolder();
        if (readFrameStart(scratch, streamInfo, variableBlockSizing, holder)) {
            return holder.value;
        }
        throw ParserException.a(null, null);
    }

    /**
     * For example, key 3 gives 576 << 1 = 1152, key 10 gives 256 << 2 = 1024, and key 6 reads one
     * byte, so 255 becomes 256.
     */
    public static int getBlockSizeFromCode(ParsableBytes frame, int blockSizeKey) {
        switch (blockSizeKey) {
            case 1:
                return 192;
            case 2:
            case 3:
            case 4:
            case 5:
                return 576 << (blockSizeKey - 2);
            case 6:
                return frame.readUnsignedByte() + 1;
            case 7:
                return frame.readUnsignedShort() + 1;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return 256 << (blockSizeKey - 8);
            default:
                return -1;
        }
    }

    /**
     * Output slot that readFrameStart fills only when it returns true.
     */
    public static final class SampleNumberHolder {
        public long value;
    }
}
