/*
 * Loads the bitmap named by the "image_url" extra with Glide, first into a rounded placeholder
 * view. On success, the placeholder is hidden after a delay and the bitmap moves to the touch
 * image view. On failure, a mistake label is shown and the placeholder is hidden.
 */
package org.fenromex.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import app.core.ResourceUtils
import org.fenromex.R

class ActivityTouchImage : AnimationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_touch_image)
        val ivFineImageTemp = findViewById<ImageView>(R.id.ivFineImageTemp)
        val ivTouchImage = findViewById<ImageView>(R.id.ivTouchImage)
        Glide.with(applicationContext)
                .asBitmap()
                .load(intent.getStringExtra("image_url"))
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        findViewById<View>(R.id.tvMistake).visibility = View.VISIBLE
                        ivFineImageTemp.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // The swap is posted to the placeholder view's queue, so it runs on the UI
                        // thread and the rounded preview stays visible for 400 ms before the touch
                        // view replaces it.
                        ivFineImageTemp.postDelayed({
                            ivFineImageTemp.visibility = View.GONE
                            ivTouchImage.setImageBitmap(resource)
                            ivTouchImage.visibility = View.VISIBLE
                        }, 400)
                        return false
                    }
                })
                .apply(RequestOptions.bitmapTransform(RoundedCorners(ResourceUtils.getDimensionPx(this, R.dimen.Common_Padding_32dp))))
                .into(ivFineImageTemp)
    }

    companion object {
    }
}
