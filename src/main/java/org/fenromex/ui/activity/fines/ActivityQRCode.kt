/*
 * Scans a QR code with the camera and returns the value after "uin=" to the calling activity. The
 * permission launcher is registered in onPreCreate, and onCreate requests the camera permission,
 * showing a rationale dialog first when needed. A grant calls startScanner, which inflates the
 * scanner form into mainFrame and starts the camera; a denial shows a text in place of the form.
 * After the scanner is shown, onPause stops the camera and turns the torch off, and onResume
 * starts the camera again. Each decoded text is split on '|'. The first token starting with "uin="
 * ends the activity with RESULT_OK; otherwise the user gets a throttled toast.
 */
package org.fenromex.ui.activity.fines

import android.Manifest
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import app.core.ArticleStorage
import app.core.PermissionUtils
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission as RequestPermissionContract
import app.core.StringUtils
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity
import java.util.StringTokenizer
import kotlin.math.abs

/**
 * Activity for QR code scanning
 */
class ActivityQRCode : AnimationActivity(), View.OnClickListener, QRCodeReaderView.OnQRCodeReadListener {

    private lateinit var mainFrame: ViewGroup
    private lateinit var tvCameraNoPermission: TextView
    private var qrFormView: View? = null
    private var flashButton: View? = null
    private var qrReaderView: QRCodeReaderView? = null
    private var scannerShown = false
    var lastToastTime: Long = 0
    lateinit var resultCameraPermission: ActivityResultLauncher<String>

    /**
     * When a rationale is due, the permission request is launched from the dialog's dismiss
     * listener, so both the OK button and dismissing the dialog lead to the request. Otherwise the
     * request is launched at once.
     */
    private fun showCameraPermissionRationale(messageResId: String) {

        val hasCameraPermissionRationale = PermissionUtils.shouldShowRationale(this, Manifest.permission.CAMERA)

        if (hasCameraPermissionRationale) {
            AlertDialog.Builder(this).setMessage(messageResId)
                    .setPositiveButton(R.string.CommonOk) { _, _ -> }
                    .setOnDismissListener { resultCameraPermission.launch(Manifest.permission.CAMERA) }
                    .show()
        } else {
            resultCameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * The form is null when the scanner was never started, so only the text is shown then.
     */
    private fun showCameraDeniedMessage() {
        tvCameraNoPermission.visibility = View.VISIBLE
        val form = qrFormView
        if (form != null) {
            form.visibility = View.GONE
        }
    }

    /**
     * registerForActivityResult must be called before the activity is started, so the launcher is
     * created here, ahead of its use in onCreate.
     */
    override fun onPreCreate() {
        super.onPreCreate()

        resultCameraPermission = registerForActivityResult(RequestPermissionContract(), object: ActivityResultCallback<Boolean> {
            override fun onActivityResult(isGranted: Boolean) {
                if (isGranted) {
                    startScanner()
                } else {
                    // On denial, the PermissionCamera text is set only while a rationale may still
                    // be shown; in both branches the message is shown and the form is hidden.
                    var message: String
                    val hasCameraPermissionRationale = PermissionUtils.shouldShowRationale(this@ActivityQRCode, Manifest.permission.CAMERA)
                    if (hasCameraPermissionRationale) {
                        message = getString(R.string.PermissionCamera)
                        tvCameraNoPermission.setText(message)
                        showCameraDeniedMessage()
                    } else {
                        showCameraDeniedMessage()
                    }
                }
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnFlash -> {
                // Toggles the torch; onPause resets it to off, so after resuming the first press
                // turns it on again.
                torchOn = !torchOn
                qrReaderView?.setTorchEnabled(torchOn)
            }
            R.id.ivClose -> finish()
        }
    }

    var savedState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState

        setContentView(R.layout.activity_qrcode)
        mainFrame = findViewById<ViewGroup>(R.id.mainFrame)
        tvCameraNoPermission = findViewById<TextView>(R.id.tvCameraNoPermission)
        showCameraPermissionRationale(getString(R.string.PermissionCamera))
    }

    var torchOn = false

    override fun onPause() {
        super.onPause()
        // The camera is touched only after startScanner has run. Turning the torch off and
        // clearing torchOn keeps the flag in step with the hardware.
        if (scannerShown) {
            qrReaderView?.setTorchEnabled(false)
            torchOn = false
            qrReaderView?.stopCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        if (scannerShown) {
            resumeScanner()
        }

    }

    /**
     * Starts QR code scanner, creates qrFormView for this purpose
     */
    private fun startScanner() {
        // Set first so that onPause and onResume manage the camera from now on.
        scannerShown = true
        tvCameraNoPermission.visibility = View.GONE
        val v = layoutInflater
        // The form is inflated without a parent and then added to mainFrame.
        qrFormView = v.inflate(R.layout.qrcode_form, null)
        val form = qrFormView
        mainFrame.addView(form)
        val fff = form!!.findViewById<View>(R.id.btnFlash)
        flashButton = fff
        fff.setOnClickListener(this)
        form.findViewById<View>(R.id.ivClose).setOnClickListener(this)
        val decoderView = form.findViewById<QRCodeReaderView>(R.id.qrdecoderview)
        qrReaderView = decoderView
        val dv = decoderView
        dv.setOnQRCodeReadListener(this)
        dv.setQRDecodingEnabled(true)
        // Autofocus runs every 2000 ms on the back camera, and the camera is started right away
        // through resumeScanner.
        dv.setAutofocusInterval(2000L)
        dv.setBackCamera()
        resumeScanner()
    }

    /**
     * The first read in this activity instance is reported once, whatever its content.
     */
    var firstScan = true
    override fun onQRCodeRead(text: String?, points: Array<out PointF>?) {
        if (firstScan) {
            ArticleStorage.reportQrCodeScanned()
            firstScan = false
        }

        if (!StringUtils.isEmpty(text)) {
            try {
                var finded = false
                // Tokens are checked in order. For example "x=1|uin=42|y=2" yields "x=1", "uin=42"
                // and "y=2", and the result is "42". Empty segments between two bars produce no
                // token.
                val st = StringTokenizer(text, "|", false)
                while (st.hasMoreTokens()) {
                    val tt = st.nextToken()
                    if (tt.startsWith("uin=")) {
                        val str = tt.substring("uin=".length)
                        finded = true
                        // The camera stops and the loop breaks, so only the first "uin=" token is
                        // returned and no further reads are handled.
                        qrReaderView?.stopCamera()
                        ArticleStorage.reportQrCodeNumberReceived()
                        val intent = Intent()
                        intent.putExtra("qr_code_intent", str)
                        setResult(RESULT_OK, intent)
                        finish()
                        break
                    }
                }
                if (!finded) {
                    // Toasts are limited to one per 1500 ms. For reads at 0, 800 and 1600 ms, only
                    // the first and the last show a toast; abs also lets a toast through if the
                    // clock moved backwards by more than that.
                    if (abs(System.currentTimeMillis() - lastToastTime) > 1500) {
                        lastToastTime = System.currentTimeMillis()
                        Toast.makeText(applicationContext,
                                R.string.FineByOrderQrCodeNotSuitable,
                                Toast.LENGTH_SHORT).show()
                    }
                    // Unsuitable text, empty text and parsing exceptions all go to
                    // logFirstFailure.
                    logFirstFailure()
                }
            } catch (e: Exception) {
                logFirstFailure()
            }
        } else {
            logFirstFailure()
        }
    }

    /**
     * While true, no failure has been reported yet; logFirstFailure clears it after the first
     * report, so only one failure is reported per activity instance.
     */
    var failureLogged = true

    private fun logFirstFailure() {
        if (failureLogged) {
            ArticleStorage.reportQrCodeNotReceived()
            failureLogged = false
        }
    }

    /**
     * resumes QR code scanning
     */
    private fun resumeScanner() {
        // Does nothing before startScanner has set qrReaderView.
        qrReaderView?.startCamera()
    }

    companion object
}
