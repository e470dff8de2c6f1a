/*
 * Wraps another Glide decoder so each decoded bitmap resource is combined with Android Resources
 * into a drawable resource. Both dependencies must be non-null at construction, checked by Glide's
 * Preconditions.
 */
package app.core;

import android.content.res.Resources;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;

/**
 * Delegates decoding and wraps each result using resources. handles answers exactly as the
 * wrapped decoder does.
 */
public class ResourcesDecoderWrapper implements ResourceDecoder {
    public final Resources resources;
    public final ResourceDecoder decoder;

    public ResourcesDecoderWrapper(Resources resources, ResourceDecoder decoder) {
        this.resources = Preconditions.checkNotNull(resources);
        this.decoder = Preconditions.checkNotNull(decoder);
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) throws IOException {
        Resource orig = decoder.decode(source, width, height, options);
        // No drawable is built here; LazyBitmapDrawableResource creates it from the bitmap only
        // when its value is requested.
        return LazyBitmapDrawableResource.obtain(resources, orig);
    }

    @Override
    public boolean handles(Object source, Options options) throws IOException {
        // Support is decided entirely by the inner decoder, so this wrapper never accepts a source
        // the inner one rejects.
        return decoder.handles(source, options);
    }
}
