/*
 * Reads Opus audio from Ogg packets. readHeaders is called for each leading packet. The head
 * packet yields the audio format, and the tags packet merges comment metadata into it once. The
 * first packet of any other kind returns false and ends header parsing. preparePayload turns each
 * audio packet's duration into a granule count, and a reset that resets position lets the tags be
 * read again.
 */
package app.core;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

public final class OpusReader extends OggPacketReader {
    /**
     * Eight-byte signature at the start of the head packet; matchesPrefix compares against it
     * without consuming the packet.
     */
    public static final byte[] OPUS_HEAD = new byte[]{(byte) 79, (byte) 112, (byte) 117, (byte) 115, (byte) 72, (byte) 101, (byte) 97, (byte) 100};
    public static final byte[] OPUS_TAGS = new byte[]{(byte) 79, (byte) 112, (byte) 117, (byte) 115, (byte) 84, (byte) 97, (byte) 103, (byte) 115};
    /**
     * Keeps tag metadata from being merged twice; only reset(true) clears it.
     */
    public boolean tagsRead;

    @Override
    public long preparePayload(ParsableByteArray packet) {
        return convertTimeToGranule(OpusPackets.getPacketDurationUs(packet.getData()));
    }

    @Override
    public boolean readHeaders(ParsableByteArray packet, long position, SetupData setupData) throws ParserException {
        if (matchesPrefix(packet, OPUS_HEAD)) {
            // The copy spans the whole packet up to its limit, signature included, and feeds both
            // the channel count and the initialization data.
            byte[] headerData = Arrays.copyOf(packet.getData(), packet.limit());
            int channelCount = OpusPackets.getChannelCount(headerData);
            List<byte[]> initialData = OpusPackets.buildInitializationData(headerData);
            // A format built earlier, which may already carry tag metadata, is kept rather than
            // replaced.
            if (setupData.format != null) {
                return true;
            }
            // The sample rate is set to 48000 for every stream rather than read from the header.
            setupData.format = new Format.Builder().setSampleMimeType("audio/opus").setChannelCount(channelCount).setSampleRate(48000).setInitializationData(initialData).build();
            return true;
        } else if (matchesPrefix(packet, OPUS_TAGS)) {
            // Tags must follow a head packet; the check fails when no format exists yet.
            Assertions.checkStateNotNull(setupData.format);
            if (this.tagsRead) {
                return true;
            }
            this.tagsRead = true;
            packet.skipBytes(OPUS_TAGS.length);
            Metadata vorbisMetadata = VorbisComments.parseVorbisComments(ImmutableList.copyOf(VorbisComments.readVorbisCommentHeader(packet, false, false).comments));
            if (vorbisMetadata == null) {
                return true;
            }
            // The new tag entries come first, and any metadata the format already had is appended
            // after them.
            setupData.format = setupData.format.buildUpon().setMetadata(vorbisMetadata.copyWithAppendedEntriesFrom(setupData.format.metadata)).build();
            return true;
        } else {
            // A packet that is neither header ends header reading, and a format must exist by
            // then.
            Assertions.checkStateNotNull(setupData.format);
            return false;
        }
    }

    @Override
    public void reset(boolean resetPosition) {
        super.reset(resetPosition);
        if (resetPosition) {
            this.tagsRead = false;
        }
    }

    public static boolean isOpusHead(ParsableByteArray packet) {
        return matchesPrefix(packet, OPUS_HEAD);
    }

    public static boolean matchesPrefix(ParsableByteArray packet, byte[] bytes) {
        if (packet.bytesLeft() < bytes.length) {
            return false;
        }
        int position = packet.getPosition();
        byte[] source = new byte[bytes.length];
        packet.readBytes(source, 0, bytes.length);
        // Restoring the position means a failed match leaves the packet intact for the next prefix
        // check.
        packet.setPosition(position);
        return Arrays.equals(source, bytes);
    }
}
