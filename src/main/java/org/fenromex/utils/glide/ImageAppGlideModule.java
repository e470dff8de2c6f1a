package main.java.org.fenromex.utils.glide;

import common.BaseGlideModule;

/**
 * Adds nothing of its own; all configuration comes from BaseGlideModule.
 */
public final class ImageAppGlideModule extends BaseGlideModule {

}
