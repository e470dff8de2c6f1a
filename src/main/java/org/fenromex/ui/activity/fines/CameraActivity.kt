/*
 * Shows a live camera preview with a frame sized by document type, takes a photo, then scales,
 * rotates and crops it to that frame. It shows the result for the user to confirm, then writes it
 * as a JPEG to the path passed in the intent and finishes with RESULT_OK. The captured bitmap is
 * kept both in a field and in a BitmapHolder view model, so a pending preview comes back when the
 * activity is recreated. The shot button either takes a picture or saves it, depending on whether
 * the preview image is visible. The camera runs only between onStart and onStop.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.core.ActivityCameraBinding
import app.core.AppDispatchers
import app.core.BitmapHolder
import app.core.BitmapUtils
import app.core.CameraSelectors
import app.core.CoroutineLauncher
import app.core.ImageUtils
import app.core.PhotoTakenCallback
import core.PictureResultHelper
import app.core.ResourceUtils

import io.fotoapparat.Fotoapparat
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.firstAvailable

import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.min

import org.fenromex.R
import org.fenromex.ui.dialogs.BottomDialogCameraHint

class CameraActivity : AppCompatActivity() {
    /**
     * Built lazily on first use in onStart, after onCreate has set binding; touching it earlier
     * would fail on the uninitialized binding. It uses the first lens that the two selectors find,
     * in order.
     */
    private val fotoapparat: Fotoapparat by lazy { Fotoapparat.with(applicationContext)
            .into(binding.layoutCamera.cameraView)
            .focusView(binding.layoutCamera.focusView)
            .previewScaleType(ScaleType.CenterCrop)
            .lensPosition(firstAvailable(
                    CameraSelectors.preferredLens(),
                    CameraSelectors.fallbackLens()))
            .build()
    }

    private var filePath: String? = null
    /**
     * Defaults to 1 when the extra is missing. Only 2 selects the wide frame shape in
     * adjustCameraViewSize; every other value gets the tall shape.
     */
    private var docType: Int = 0

    /**
     * The cropped photo waiting for confirmation, or null in capture state.
     */
    var bitmap: Bitmap? = null
    lateinit var cameraBitmapViewModel: BitmapHolder

    private lateinit var binding: ActivityCameraBinding

    /**
     * Fits the frame container inside the padded camera view. Example: with a padded size of
     * 1000x1600, docType 2 gives 1000 by min(1600, 625) = 1000x625. Other types give min(1000,
     * 1144) by 1600 = 1000x1600. The >10 checks skip sizing before the view has been measured, but
     * the container is made visible either way.
     */
    private fun adjustCameraViewSize() {
        val w = binding.layoutCamera.cameraView.width - resources.getDimensionPixelOffset(R.dimen.Common_Padding_16dp)
        val h = binding.layoutCamera.cameraView.height - resources.getDimensionPixelOffset(R.dimen.Common_Padding_16dp)

        if (docType == 2) {
            if (w > 10) {
                val h2 = (w * 0.625).toInt()
                binding.layoutCamera.container.layoutParams.width = w
                binding.layoutCamera.container.layoutParams.height = min(h, h2)
            }
        } else if (h > 10) {
            val w2 = (h * 0.715).toInt()
            binding.layoutCamera.container.layoutParams.width = min(w, w2)
            binding.layoutCamera.container.layoutParams.height = h
        }
        binding.layoutCamera.container.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        filePath = intent.getStringExtra("filePath")
        docType = intent.getIntExtra("docType", 1)

        cameraBitmapViewModel = ViewModelProvider(this).get(BitmapHolder::class.java)
        // Restores a photo that was taken before the activity was recreated.
        bitmap = cameraBitmapViewModel.bitmap


        binding.layoutCamera.cameraView.setScaleType(ScaleType.CenterCrop)

        // Runs on every layout pass, so the frame is recomputed whenever the view's size changes.
        binding.layoutCamera.cameraView.viewTreeObserver.addOnGlobalLayoutListener {
            adjustCameraViewSize()
        }

        if (bitmap != null) {
            showPhotoPreview()
            binding.layoutCamera.previewImage.setImageBitmap(bitmap)
        } else {
            showCaptureState()
        }

        // The same button captures in capture state and saves in preview state.
        ResourceUtils.setOnClick(binding.ivShot) {
            takePhoto()
        }

        // Discards the shown photo and goes back to the live camera.
        ResourceUtils.setOnClick(binding.ivBack) {
            showCaptureState()
        }

        ResourceUtils.setOnClick(binding.ivHelp) {
            BottomDialogCameraHint.showFromCamera(this, docType)
        }
    }

    private fun takePhoto() {
        if (binding.layoutCamera.previewImage.visibility != View.VISIBLE) {
            // no preview yet: take a picture
            val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_show_hide)
            // The overlay covers the view while the shot animation plays, and the listener hides
            // it when the animation ends.
            binding.layoutCamera.overlay.visibility = View.VISIBLE
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }


                override fun onAnimationEnd(animation: Animation) {
                    binding.layoutCamera.overlay.visibility = View.GONE
                }


                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            binding.ivShot.startAnimation(anim)
            // A null result or bitmap only shows an error message; the screen stays in capture
            // state.
            PictureResultHelper.toBitmap(fotoapparat.takePicture()).whenAvailable(PhotoTakenCallback {
                if (it?.bitmap != null) {
                    var bitmap = it.bitmap
                    val maxHeight = ImageUtils.maxHeight(this)
                    val maxWidth = ImageUtils.maxWidth(this)
                    // Oversized photos go through a quality-100 JPEG round trip and are decoded
                    // again at the screen-based maximum. The original is recycled first, so only
                    // the scaled copy is used after this.
                    if (BitmapUtils.scaleRatio(maxHeight, maxWidth, bitmap.width, bitmap.height) > 1) {
                        val out = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        val byteArray = out.toByteArray()
                        bitmap.recycle()
                        bitmap = BitmapUtils.decodeScaled(byteArray, maxHeight, maxWidth)
                    }

                    val m = Matrix()
                    // Rotates by the negative of the reported rotation so the photo matches the
                    // on-screen orientation.
                    m.postRotate(-it.rotationDegrees.toFloat())

                    var rotatedBitmat = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.width, bitmap.height, m, true)

                    // map the on-screen frame onto the photo and crop to it
                    val imgWidth = rotatedBitmat.width
                    val imgHeight = rotatedBitmat.height
                    // Scale factors from preview-frame pixels to photo pixels. Example: a 3000 px
                    // wide photo and a 1000 px frame give kW = 3.
                    val kW = imgWidth / binding.layoutCamera.previewFrame.width.toFloat()
                    val kH = imgHeight / binding.layoutCamera.previewFrame.height.toFloat()
                    // The half-margin between the frame and the container is computed in integer
                    // pixels and then scaled. Example: a 1000 px frame and an 800 px container
                    // give left = 100 * 3 = 300.
                    var left = ((binding.layoutCamera.previewFrame.width - binding.layoutCamera.container.width) / 2 * kW).toInt()
                    var top = ((binding.layoutCamera.previewFrame.height - binding.layoutCamera.container.height) / 2 * kH).toInt()

                    val DELTA = 16

                    // shrink the larger margin a little
                    if (left > top) {
                        if (left > DELTA)
                            left -= DELTA

                    } else {
                        if (top > DELTA)
                            top -= DELTA
                    }

                    // The crop is centred, so each margin is removed twice. Example: 3000 - 2 *
                    // 284 = 2432.
                    val width = imgWidth - left * 2
                    val height = imgHeight - top * 2

                    rotatedBitmat = Bitmap.createBitmap(rotatedBitmat, left, top, width, height)

                    // Kept in both places so the save step and a recreated activity see the same
                    // photo.
                    this.bitmap = rotatedBitmat
                    cameraBitmapViewModel.bitmap = rotatedBitmat
                    binding.layoutCamera.previewImage.setImageBitmap(rotatedBitmat)
                    showPhotoPreview()
                } else {
                    // The message is posted to the UI thread before it is shown.
                    runOnUiThread {
                        ResourceUtils.showMessage(this, R.string.camera_screen_bitmap_mistake)
                    }
                }
            })
        } else {
            // preview shown: save the photo to the requested file
            CoroutineLauncher.launch(lifecycleScope, AppDispatchers.backgroundDispatcher) {
                // Runs on the background dispatcher, so the compress and file write stay off the
                // main thread.
                if (bitmap == null) {
                    showPhotoMistake()
                } else {
                    var out: FileOutputStream? = null
                    try {
                        out = FileOutputStream(filePath)
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        // The result and finish run on the main dispatcher, and only after the
                        // compress has returned without an exception.
                        CoroutineLauncher.withContext(AppDispatchers.mainDispatcher) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showPhotoMistake()
                    } finally {
                        try {
                            out?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches to the main dispatcher because it is called from the background save coroutine.
     */
    private suspend fun showPhotoMistake() {
        CoroutineLauncher.withContext(AppDispatchers.mainDispatcher) {
            ResourceUtils.showMessage(this@CameraActivity, R.string.camera_screen_bitmap_save_mistake)
        }
    }

    /**
     * Clears only the field, not the view model. takePhoto looks at previewImage visibility to
     * decide whether to capture or save, so hiding it here makes the next press capture.
     */
    private fun showCaptureState() {
        bitmap = null
        binding.layoutCamera.previewImage.visibility = View.GONE
        binding.layoutCamera.previewFrame.visibility = View.VISIBLE
        binding.ivShot.setImageResource(R.drawable.capture)
        binding.ivBack.visibility = View.GONE
        binding.ivHelp.visibility = View.VISIBLE
    }

    /**
     * Making previewImage visible turns the next shot press into a save.
     */
    private fun showPhotoPreview() {
        binding.ivShot.setImageResource(R.drawable.photo_accept)
        binding.ivBack.visibility = View.VISIBLE
        binding.layoutCamera.previewFrame.visibility = View.GONE
        binding.layoutCamera.previewImage.visibility = View.VISIBLE
        binding.ivHelp.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // Paired with the stop in onStop, so the camera is held only while the activity is
        // visible.
        fotoapparat.start()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat.stop()
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads. A null filePath makes the later save
         * fail into the error message.
         */
        fun createIntent(activity: Activity, filePath: String?, docType: Int): Intent {
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("filePath", filePath)
            intent.putExtra("docType", docType)

            return intent
        }

    }
}
