package main.java.org.fenromex.utils.glide;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Adds nothing of its own; all configuration comes from AppGlideModule.
 */
public final class ImageAppGlideModule extends AppGlideModule {

}
