/*
 * Stores a loaded bitmap in the details activity's cache under a key built from the fine's decree
 * ID and the current photoCount, and keeps the tallest bitmap seen as photoBitmap. Work runs under
 * the activity's photoMutex, so coroutines holding that lock cannot interleave the caching, the
 * main-photo choice and the counter increment. Once photoCount reaches sources.size, a
 * PhotoLoadedEvent is posted. If the activity is already finishing or destroyed at that point, a
 * notification is shown and the photo helper is released.
 */
package org.fenromex.ui.activity.fines

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import app.core.PhotoLoadedEvent
import app.core.StringUtils
import kotlinx.coroutines.sync.withLock
import de.greenrobot.event.EventBus
import org.fenromex.R
import org.fenromex.utils.helper.FinesPhotoHelper

/**
 * Задача по сохранению фотографии и определению главной фотографии.
 */
class PhotoLoadTask(
    private val activity: MyFinesDetailsActivity,
    private val resource: Bitmap,
    private val finesPhotoLayout: ViewGroup,
    private val sources: Array<String>,
    private val ivFinesPhoto: ImageView
) {
    suspend operator fun invoke() {
        activity.photoMutex.withLock {
            activity.fineInfo.decreeID.let { decreeId ->
                if (!StringUtils.isEmpty(decreeId)) {
                    try {
                        // The key and the layout tag use the same photoCount, read before the
                        // increment, so each photo gets its own index.
                        activity.cacheFileHelper.put(
                            activity.getString(
                                R.string.LocalLoadPhotoOrderFormat,
                                decreeId,
                                activity.photoCount
                            ), resource
                        )
                        finesPhotoLayout.tag = activity.getString(
                            R.string.LocalLoadPhotoOrderFormat,
                            decreeId,
                            activity.photoCount
                        )
                        if (activity.photoBitmap != null) {
                            // The taller bitmap wins: heights 600 then 800 keep 800, and equal
                            // heights keep the first one.
                            if (activity.photoBitmap!!.height < resource.height) {
                                activity.photoBitmap = resource
                            }
                        } else {
                            activity.photoBitmap = resource
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The counter advances even when caching throws, so a failed photo still
                        // counts toward completion.
                        advance()
                    }
                }
            }
        }
    }

    private fun advance() {
        activity.photoCount++
        if (activity.photoCount == sources.size) {
            if (activity.isFinishing || activity.isDestroyed) {
                FinesPhotoHelper.showPhotoNotification(
                    activity.applicationContext,
                    activity.photoBitmap,
                    activity.fineInfo
                )
                activity.finesPhotoHelper.release(true)
            }
            // The event is posted through the image view's message queue.
            ivFinesPhoto.post {
                EventBus.getDefault().post(PhotoLoadedEvent())
            }
        }
    }
}
