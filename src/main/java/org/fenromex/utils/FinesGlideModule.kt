/*
 * Glide module that keeps Glide's disk cache in the app's internal cache directory, in a named
 * folder with a size cap.
 */
package org.fenromex.utils

import android.content.Context
import com.bumptech.glide.module.AppGlideModule as BaseGlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory as DiskCacheFactory
import com.bumptech.glide.GlideBuilder

class FinesGlideModule : BaseGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // 1024 * 1024 * 150 = 157,286,400 bytes, as a Long.
        val cacheSizeBytes = 1024 * 1024 * 150.toLong()
        builder.setDiskCache(DiskCacheFactory(context, "cacheFolderName", cacheSizeBytes))
    }
}
