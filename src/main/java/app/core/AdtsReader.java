/*
 * Reads an audio elementary stream framed as LATM. consume() runs a four-state machine that finds
 * a two-byte sync pattern, takes a 13-bit frame length and copies the whole frame into
 * sampleBuffer. When a frame is complete, parseAudioMuxElement reads it bit by bit through
 * bitReader, which wraps the same backing array. It parses a stream mux config when one is
 * present, then writes the payload bytes to the track output. createTracks must run before
 * consume, because consume asserts that output is set; packetStarted supplies timestamps, and seek
 * drops both the partial frame and the parsed config.
 */
package app.core;

import com.google.android.exoplayer2.ParserException;

import java.util.Collections;

public final class AdtsReader implements ElementaryStreamReader {
    public final ParsableByteArray sampleBuffer;
    public final ParsableBitArray bitReader;
    public final String trackId;

    /**
     * Set together with sampleRate and channelCount by parseAudioSpecificConfig, and read when the
     * format is built.
     */
    public String codecs;

    public TrackOutput output;

    /**
     * Parsing state for consume: 0 searches for the first sync byte, 1 checks the second header
     * byte, 2 reads the length byte, and 3 copies frame bytes.
     */
    public int state;
    public int frameSize;

    /**
     * Set once a frame carrying its own stream mux config is parsed. Until then, frames that reuse
     * a previous config are dropped. seek clears it.
     */
    public boolean headerParsed;

    /**
     * Bytes of the current frame already copied into sampleBuffer; reset in state 2.
     */
    public int bytesRead;

    public int audioMuxVersion;

    public int headerByte1;

    public int numSubframes;

    public String language;
    /**
     * Last format sent to output, compared against each newly built format so output.format runs
     * only on a change.
     */
    public com.google.android.exoplayer2.m format;

    public int sampleRate;
    public long sampleDurationUs;
    public int channelCount;

    public int frameLengthType;

    public long otherDataLength;
    public boolean otherDataPresent;

    /**
     * Timestamp for the next sample, or the -9223372036854775807 marker when none is known.
     */
    public long timeUs;

    public AdtsReader(String trackId) {

        this.trackId = trackId;
        // Starts at 1024 bytes and is grown by ensureBufferCapacity when a header announces a
        // larger frame.
        sampleBuffer = new ParsableByteArray(1024);
        // bitReader shares sampleBuffer's array, so bytes copied in consume can be read as bits,
        // and readPayload can hand off byte-aligned payloads without copying.
        bitReader = new ParsableBitArray(sampleBuffer.getData());
        this.timeUs = -9223372036854775807L;
    }

    /**
     * Reads a 2-bit count n, then takes (n + 1) * 8 bits as the value; for n = 1 that is 16 bits.
     */
    public static long readLatmValue(ParsableBitArray bitArray) {
        return bitArray.readBits((bitArray.readBits(2) + 1) * 8);
    }

    @Override
    public void consume(ParsableByteArray data) throws ParserException {
        Assertions.checkStateNotNull(output);

        while (data.bytesLeft() > 0) {
            switch (state) {
                case 0:
                    // Skip data up to the next sync word.
                    while (data.bytesLeft() > 0) {
                        // Bytes before the first sync byte are discarded one at a time.
                        if (data.readUnsignedByte() == 0x56) {
                            state = 1;
                            break;
                        }
                    }
                    break;
                case 1:
                    // The second byte must have its top three bits set; its low five bits become
                    // the high part of the frame length.
                    int secondHeaderByte = data.readUnsignedByte();
                    if ((secondHeaderByte & 0xE0) == 0xE0) {
                        // We've found the second sync byte, and so have the complete header.
                        headerByte1 = secondHeaderByte;
                        state = 2;
                    } else if (secondHeaderByte == 0x56) {
                        // The current byte is the first sync byte in a potential frame. If the next byte
                        // is the second sync byte then we can avoid needing to redo this check.
                    } else {
                        state = 0;
                    }
                    break;
                case 2:
                    // Gives a 13-bit length. Example: second byte 0xE1 and length byte 0x20 give
                    // (0x01 << 8) | 0x20 = 288 bytes.
                    frameSize = (headerByte1 & ~0xE0) << 8 | data.readUnsignedByte();
                    if (frameSize > sampleBuffer.getData().length) {
                        ensureBufferCapacity(frameSize);
                    }
                    bytesRead = 0;
                    state = 3;
                    break;
                case 3:
                    // A frame may span several calls, so the copy is capped by what is left in
                    // both the input and the frame.
                    int bytesToRead = Math.min(data.bytesLeft(), frameSize - bytesRead);
                    // Read the frame into the sample buffer.
                    data.readBytes(bitReader.data, bytesRead, bytesToRead);
                    bytesRead += bytesToRead;
                    if (bytesRead == frameSize) {
                        // Rewinds to the start of the frame so the mux element is read from its
                        // first bit.
                        bitReader.setPosition(0);
                        parseAudioMuxElement(bitReader);

                        // Prepare for the next frame.
                        state = 0;
                    }
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    @Override
    public void seek() {
        // Dropping headerParsed means frames that reuse a config are skipped until a new config
        // arrives.
        state = 0;
        this.timeUs = -9223372036854775807L;
        headerParsed = false;
    }

    @Override
    public void packetFinished() {
        // Do nothing.
    }

    @Override
    public void createTracks(ExtractorOutput extractorOutput, TrackIdGenerator.TrackIdGeneratorDispenser idGenerator) {
        idGenerator.generateNewId();
        output = extractorOutput.track(idGenerator.getTrackId(), 1);
        language = idGenerator.getFormatId();
    }

    @Override
    public void packetStarted(long pesTimeUs, int flags) {
        // A missing PES timestamp keeps the running timeUs, which readPayload keeps advancing.
        if (pesTimeUs != -9223372036854775807L) {
            this.timeUs = pesTimeUs;
        }
    }

    /**
     * A clear first bit means a stream mux config follows and is parsed first. A set bit reuses
     * the previous config, and the frame is skipped if none has been parsed since the last seek.
     */
    public final void parseAudioMuxElement(ParsableBitArray data) throws ParserException {
        if (!data.readBit()) {
            this.headerParsed = true;
            parseStreamMuxConfig(data);
        } else if (!this.headerParsed) {
            return;
        }
        // Only audioMuxVersion 0 and numSubframes 0 are handled; anything else raises
        // ParserException.
        if (audioMuxVersion != 0) {
            throw ParserException.a(null, null);
        }
        if (numSubframes != 0) {
            throw ParserException.a(null, null);
        }
        readPayload(data, readPayloadLength(data));
        // Skips the other-data bits counted in the config so the frame is consumed to its end.
        if (otherDataPresent) {
            data.skipBits((int) otherDataLength);
        }
    }

    /**
     * Returns the number of bits the config used, taken as the drop in bitsLeft, so callers can
     * rewind over it or skip past it.
     */
    public final int parseAudioSpecificConfig(ParsableBitArray data) throws ParserException {
        int initialBitsLeft = data.bitsLeft();
        AudioSpecificConfig.AudioSpecificConfigResult result =
                AudioSpecificConfig.parse(data, true);
        this.codecs = result.codecs;
        this.sampleRate = result.sampleRateHz;
        this.channelCount = result.channelCount;
        return initialBitsLeft - data.bitsLeft();
    }

    public final void readFrameLengthType(ParsableBitArray data) {
        // Skips the fields that follow the 3-bit type: 8 bits for type 0, 9 for type 1, 6 for
        // types 3 to 5 and 1 for types 6 and 7. Type 2 throws IllegalStateException.
        frameLengthType = data.readBits(3);
        switch (frameLengthType) {
            case 0:
                data.skipBits(8);
                break;
            case 1:
                data.skipBits(9);
                break;
            case 3:
            case 4:
            case 5:
                data.skipBits(6);
                break;
            case 6:
            case 7:
                data.skipBits(1);
                break;
            default:
            case 2:
                throw new IllegalStateException();
        }
    }

    public final int readPayloadLength(ParsableBitArray data) throws ParserException {
        // Only frameLengthType 0 is supported. The length is a run of bytes summed until one is
        // not 255, so 255, 255, 10 gives 520; any other type raises ParserException.
        int muxSlotLengthBytes = 0;
        if (frameLengthType == 0) {
            int muxlength;
            do {
                muxlength = data.readBits(8);
                muxSlotLengthBytes += muxlength;
            } while (muxlength == 255);
            return muxSlotLengthBytes;
        } else {
            throw ParserException.a(null, null);
        }
    }

    public final void readPayload(ParsableBitArray data, int payloadLength) {
        // On a byte boundary, sampleBuffer is pointed straight at the payload inside the shared
        // array. Otherwise the bits are copied to offset 0 of that array so they can be read as
        // whole bytes.
        int bitPosition = data.getPosition();
        if ((bitPosition & 7) == 0) {
            sampleBuffer.setPosition(bitPosition >> 3);
        } else {
            data.readBits(sampleBuffer.getData(), 0, payloadLength * 8);
            sampleBuffer.setPosition(0);
        }
        output.sampleData(sampleBuffer, payloadLength);
        // Metadata is written only once a timestamp is known. Each sample then moves timeUs
        // forward by sampleDurationUs, so later samples in a packet get derived times.
        if (timeUs != -9223372036854775807L) {
            output.sampleMetadata(
                    timeUs, 1, payloadLength, 0, null);
            timeUs += sampleDurationUs;
        }
    }

    public final void parseStreamMuxConfig(ParsableBitArray data) throws ParserException {
        // A second version bit is read only when this first bit is set, and any nonzero value is
        // rejected. The LATM value that follows is read and discarded.
        boolean audioMuxVersionA = data.readBits(1) == 1;
        audioMuxVersion = audioMuxVersionA ? data.readBits(1) : 0;
        if (audioMuxVersion != 0) {
            throw ParserException.a(null, null);
        }
        if (audioMuxVersionA) {
            readLatmValue(data);
        }
        // This bit must be set, or the config is rejected.
        if (!data.readBit()) {
            throw ParserException.a(null, null);
        }
        numSubframes = data.readBits(6);
        int numProgram = data.readBits(4);
        int numLayer = data.readBits(3);
        // Only a single program with a single layer is accepted.
        if (numProgram != 0 || numLayer != 0) {
            throw ParserException.a(null, null);
        }
        if (!audioMuxVersionA) {
            // Parses once to learn the config's bit length, then rewinds and copies those same
            // bits raw into a byte array for the format. For example, 13 bits round up to (13 + 7)
            // / 8 = 2 bytes.
            int startPosition = data.getPosition();
            int audioSpecificConfigSize = parseAudioSpecificConfig(data);
            data.setPosition(startPosition);
            byte[] audioSpecificConfig = new byte[(audioSpecificConfigSize + 7) / 8];
            data.readBits(audioSpecificConfig, 0, audioSpecificConfigSize);
            com.google.android.exoplayer2.m format =
                    new com.google.android.exoplayer2.m.b()
                            .U(language)
                            .g0("audio/mp4a-latm")
                            .K(codecs)
                            .J(channelCount)
                            .h0(sampleRate)
                            .V(Collections.singletonList(audioSpecificConfig))
                            .X(trackId)
                            .G();
            // Identical repeated configs don't announce the track again; sampleDurationUs is
            // recomputed from the new format at the same time.
            if (!format.equals(this.format)) {
                this.format = format;
                sampleDurationUs = 1024000000L / format.z;
                output.format(format);
            }
        } else {
            // The config length is given explicitly here, so bits the parser did not consume are
            // skipped to stay aligned. No format is built on this branch.
            int ascLen = (int) readLatmValue(data);
            int bitsRead = parseAudioSpecificConfig(data);
            data.skipBits(ascLen - bitsRead);
        }
        readFrameLengthType(data);
        otherDataPresent = data.readBit();
        // Reset for every config so that a missing other-data section leaves nothing to skip.
        otherDataLength = 0;
        if (otherDataPresent) {
            if (audioMuxVersionA) {
                otherDataLength = readLatmValue(data);
            } else {
                // Length is stored in escaped bytes, each preceded by a continuation bit.
                boolean otherDataLenEsc;
                // Each round shifts the total left by 8 and adds the next byte. A continuation bit
                // of 1 with 0x01, then 0 with 0x02, gives (0x01 << 8) + 0x02 = 258 bits.
                do {
                    otherDataLenEsc = data.readBit();
                    otherDataLength = (otherDataLength << 8);
                    otherDataLength += data.readBits(8);
                } while (otherDataLenEsc);
            }
        }
        // When this bit is set, 8 more bits are skipped.
        if (data.readBit()) {
            data.skipBits(8);
        }
    }

    public final void ensureBufferCapacity(int size) {
        // bitReader is re-pointed at sampleBuffer's array so both keep sharing storage. This runs
        // in state 2, before any byte of the frame is copied.
        sampleBuffer.reset(size);
        bitReader.reset(sampleBuffer.getData());
    }

}
