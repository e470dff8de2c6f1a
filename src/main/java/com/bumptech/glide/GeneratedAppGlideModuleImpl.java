/*
 * Every call is passed to one FinesGlideModule made in the constructor, and whether manifest
 * modules are read is left to it as well.
 */
package com.bumptech.glide;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import org.fenromex.utils.FinesGlideModule;

/**
 * What Glide's annotation processor writes for the app's one AppGlideModule: Glide looks this class
 * up by name when it starts and applies FinesGlideModule's options (its disk cache) through it.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final FinesGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new FinesGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide's manifest module parsing follows FinesGlideModule's answer.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no library modules from registration.
        return Collections.emptySet();
    }
}
