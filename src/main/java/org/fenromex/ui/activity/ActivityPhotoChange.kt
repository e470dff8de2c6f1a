/*
 * Lets the user crop and rotate an image that arrives as a URI extra, then saves the cropped
 * bitmap through ProfileHelper and closes the screen. The image is loaded into the CropImageView
 * asynchronously, and the rotate buttons turn it by 90 degrees either way. A save click runs the
 * save in a lifecycleScope coroutine and calls finish only after the save returns.
 */
package org.fenromex.ui.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.core.ImageUtils
import app.core.ResourceUtils
import com.canhub.cropper.CropImageView
import kotlinx.coroutines.launch
import org.fenromex.R
import org.fenromex.utils.helper.ProfileHelper

class ActivityPhotoChange : AnimationActivity() {

    /**
     * Built lazily, on first use, which is the first successful save click.
     */
    private val profileHelper by lazy { ProfileHelper.get(applicationContext) }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_change)
        val cropView = findViewById<CropImageView>(R.id.cropImageView)
        setupToolbarWithTitle("")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.navigationIcon?.let { ImageUtils.applyTint(it, ResourceUtils.getColor(this, android.R.color.white)) }
        toolbar.setBackgroundResource(R.color.blackStatusBar)
        val uri = ResourceUtils.getExtra(intent, "cropped_file_uri", Uri::class.java)
        cropView.setImageUriAsync(uri)
        findViewById<View>(R.id.ivRotateRight).setOnClickListener { cropView.rotateImage(90) }
        findViewById<View>(R.id.ivRotateLeft).setOnClickListener { cropView.rotateImage(-90) }
        val btnSavePhoto = findViewById<Button>(R.id.btnSavePhoto)
        btnSavePhoto.setOnClickListener {
            val bitmap = cropView.getCroppedImage()
            // getCroppedImage returns null when there is nothing to crop, so the save is skipped
            // and an error toast is shown instead.
            if (bitmap != null) {
                btnSavePhoto.text = getString(R.string.Common_Saving)
                // The button stays disabled while the coroutine runs, so repeated taps cannot
                // start a second save.
                it.isEnabled = false
                lifecycleScope.launch {
                    profileHelper.saveImageFromChooseFile(applicationContext, bitmap)
                    finish()
                }
            } else {
                it.isEnabled = true
                btnSavePhoto.text = getString(R.string.Common_Save)
                ResourceUtils.showToast(this, R.string.ActivityProfileImageError)
            }
        }
    }

    companion object
}
