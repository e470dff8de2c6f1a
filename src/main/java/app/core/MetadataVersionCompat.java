package app.core;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Every method here is a no-op: nothing is written to the builder and both getters always return
 * null.
 */
public abstract class MetadataVersionCompat {
	public static void populateFormatBuilder(Metadata.Entry entry, MediaMetadata.Builder builder) {
	}

	public static byte[] getEntryBytes(Metadata.Entry entry) {
		return null;
	}

	public static Format getEntryFormat(Metadata.Entry entry) {
		return null;
	}
}
