/*
 * Immutable width and height pair whose constructor rejects dimensions that Glide does not accept,
 * with value-based equality, hashing and a readable toString.
 */
package app.core;

import com.bumptech.glide.integration.ktx.FlowsKt;

public final class ImageSize {
    public final int width;

    public final int height;

    /**
     * The fields are assigned before the checks, but a failing check throws out of the
     * constructor, so no instance with an invalid dimension is ever returned.
     */
    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;

        // Each dimension must pass FlowsKt.isValidGlideDimension, otherwise IllegalArgumentException is thrown.
        if (!FlowsKt.isValidGlideDimension(width)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        if (!FlowsKt.isValidGlideDimension(height)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImageSize)) {
            return false;
        }
        ImageSize size = (ImageSize) other;
        if (width != size.width) {
            return false;
        }
        // Both dimensions must match, which keeps equality consistent with hashCode.
        return height == size.height;
    }

    @Override
    public int hashCode() {
        // Combines the dimensions as 31 * width + height, so 100 by 200 hashes to 3300.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return "Size(width=" + width + ", height=" + height + ")";
    }
}
