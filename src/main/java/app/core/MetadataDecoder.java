/*
 * Contract that decodes one metadata input buffer into a Metadata object.
 */
package app.core;

import com.google.android.exoplayer2.metadata.Metadata;

public interface MetadataDecoder {
    Metadata decode(MetadataInputBuffer inputBuffer);
}
