/*
 * Turns caption user data in a stream into samples on caption tracks. createTracks opens one
 * TrackOutput per given format and copies that format's caption fields into a new format with a
 * generated id. parseCaptions later checks a packet's header codes, then passes the packet and
 * those outputs to CaptionUtil.consume. Output slots stay null until createTracks has run.
 */
package app.core;

import com.google.android.exoplayer2.Format;

import java.util.List;

public final class ClosedCaptionTracks {
    public final List formats;
    public final TrackOutput[] outputs;

    public ClosedCaptionTracks(List closedCaptionFormats) {
        this.formats = closedCaptionFormats;
        this.outputs = new TrackOutput[closedCaptionFormats.size()];
    }

    public void parseCaptions(long presentationTimeUs, ParsableByteArray packet) {
        // Nine bytes cover the two four-byte codes and the one-byte type read below; shorter
        // packets are ignored. The reads advance the packet, so consume sees only the data after
        // this header.
        if (packet.bytesLeft() >= 9) {
            int countryCode = packet.readInt();
            int providerCode = packet.readInt();
            int userDataTypeCode = packet.readUnsignedByte();
            if (countryCode == 434 && providerCode == 1195456820 && userDataTypeCode == 3) {
                CaptionUtil.consume(presentationTimeUs, packet, this.outputs);
            }
        }
    }

    public void createTracks(ExtractorSink extractorOutput, PayloadReader.TrackIdGeneratorDispenser idGenerator) {
        for (int i = 0; i < this.outputs.length; i++) {
            // A new id is generated first, and the track and format ids read below come from it.
            idGenerator.generateNewId();
            TrackOutput output = extractorOutput.track(idGenerator.getTrackId(), 3);
            Format format = (Format) this.formats.get(i);
            String sampleMimeType = format.sampleMimeType;
            // Only CEA-608 or CEA-708 mime types pass; any other type fails the check with the
            // type in its message.
            Assertions.checkArgument("application/cea-608".equals(sampleMimeType) || "application/cea-708".equals(sampleMimeType), "Invalid closed caption mime type provided: " + sampleMimeType);
            output.format(new Format.Builder().setId(idGenerator.getFormatId()).setSampleMimeType(sampleMimeType).setSelectionFlags(format.selectionFlags).setLanguage(format.language).setAccessibilityChannel(format.accessibilityChannel).setInitializationData(format.initializationData).build());
            this.outputs[i] = output;
        }
    }
}
