package app.core;

import android.content.res.Resources;

import java.io.IOException;

/**
 * Delegates decoding and wraps each result using resources. canDecode answers exactly as the
 * wrapped decoder does.
 */
public class ResourcesDecoderWrapper implements Decoder {
    public final Resources resources;
    public final Decoder decoder;

    public ResourcesDecoderWrapper(Resources resources, Decoder decoder) {
        // Null arguments are rejected at construction, not at decode time.
        this.resources = Checks.checkNotNull(resources);
        this.decoder = Checks.checkNotNull(decoder);
    }

    @Override
    public DecodedResource decode(Object source, int width, int height, DecodeOptions options) throws IOException {
        DecodedResource orig = decoder.decode(source, width, height, options);
        return DrawableResources.obtain(resources, orig);
    }

    @Override
    public boolean canDecode(Object source, DecodeOptions options) throws IOException {
        return decoder.canDecode(source, options);
    }
}
