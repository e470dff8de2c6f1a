/*
 * Shows a fine receipt, insurance policy or payment order loaded through ReceiptModel, rendered as
 * an image of the first PDF page, with save or email, print and help actions. init picks texts
 * from isFineReceipt, gets the view model and observes loadReceipt, and each emitted answer goes
 * to handleReceiptAnswer, which branches on its status. On the first good answer the Base64
 * content is decoded into a file in filesDir and drawn into ivReceipt; receiptCachedAsFile then
 * makes later answers redraw that file, until repeatRequest clears it. When no preview is
 * possible, payment orders show a "not available" panel and save the raw bytes instead, while
 * other receipts hand off to ActivityReceipt and close. Server errors are mapped to screens by
 * showReceiptError and resolveErrorCode.
 */
package main.java.org.fenromex.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.print.PrintHelper

import com.google.android.material.button.MaterialButton

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import main.java.org.fenromex.activities.ActivityRequest
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.data.ReceiptAnswer
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.utils.rest.FinesApiRetrofit

import app.core.StringUtils as TextUtils2
import common.Analytics
import common.NumberParser
import o.ErrorCodeChecker
import o.ReceiptModel
import o.FileIntents
import o.HelpNavigator

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra

import org.fenromex.R

/**
 * Экран информации об оплате
 */

@EActivity
open class ActivityPayInfo : ActivityRequest() {

    /**
     * Receipt id from the launching intent. It is passed to every reload, help and ActivityReceipt
     * call; when it is empty for a fine receipt, no request is made.
     */
    @Extra("id")
    lateinit var fineId:String

    /**
     * True when fineId is non-empty; read only in init to choose between the empty state and
     * loading.
     */
    private var dataLoaded: Boolean = false

    /**
     * For payment orders, the preview depends on the file extension, btnEmail becomes Save, and
     * failures stay on this screen instead of opening ActivityReceipt.
     */
    @Extra("payment_order")
    @JvmField var isPaymentOrder:Boolean = false

    /**
     * Set once the decoded content is in filesDir, or once the preview is known to be unavailable.
     * Later status-1 answers then reuse that result instead of decoding again; repeatRequest
     * resets it so reloaded content is written anew.
     */
    private var receiptCachedAsFile: Boolean = false

    @AfterViews
    fun init() {
        // Analytics are logged only on a fresh start, not when the activity is restored.
        if (isRestored == false) {
            if (isFineReceipt) {
                Analytics.logFineReceiptScreen()
            } else {
                Analytics.logInsurancePolicyScreen()
            }
        }
        // receiptModel is lateinit, so this must run before the observe call below and before
        // onDestroy cancels requests.
        receiptModel = ViewModelProvider(this, SavedStateViewModelFactory(application, this))
                .get(ReceiptModel::class.java)

        AnimationActivity.setupLoading(applicationContext, loadingLayout, getString(if (isFineReceipt) R.string.PayInfoLoading else R.string.MyInsurancePolicyLoading))
        setScreenTitle(getString(if (isFineReceipt) R.string.PayInfoFormTitle else R.string.MyInsurancePolicyTitle))

        // An empty id shows the empty state only for fine receipts; other kinds still call
        // loadReceipt with the empty id.
        dataLoaded = !TextUtils2.isEmpty(fineId)
        if (!dataLoaded && isFineReceipt) {
            showEmptyState()
        } else {
            // Hide the empty state
            val layoutEmpty = findViewById<LinearLayout>(R.id.layoutEmpty)
            layoutEmpty.visibility = View.GONE

            // The observer is tied to this activity's lifecycle, so every emission, including ones
            // after reloadXxx calls, goes through handleReceiptAnswer.
            receiptModel.loadReceipt(fineId, isFineReceipt, isPaymentOrder)!!.observe(this, Observer { answer -> handleReceiptAnswer(answer) } )
        }
        if (isPaymentOrder) {
            // For payment orders, onClick turns this button into a save to a file or image instead
            // of opening ActivityReceipt.
            findViewById<MaterialButton>(R.id.btnEmail).setText(R.string.Common_Save)
        }
    }
    /**
     * Clears the cache flag first so the reloaded answer rewrites the file. isFineReceipt is
     * tested before isPaymentOrder, so a fine receipt that is also a payment order reloads as a
     * fine receipt.
     */
    override fun repeatRequest() {
        receiptCachedAsFile = false
        if (isFineReceipt) {
            receiptModel.reloadFineReceipt(true, fineId)
        } else if (isPaymentOrder) {
            receiptModel.reloadPaymentOrder(true, fineId)
        } else {
            receiptModel.reloadInsurancePolicy(true, fineId)
        }
    }

    /**
     * Selects texts, analytics, the cache file name, the reload path and the error-code thresholds
     * in resolveErrorCode; it defaults to true.
     */
    @JvmField var isFineReceipt = true

    /**
     * The same name is used for writing and for the cached redraw, and it depends only on
     * isFineReceipt, not on isPaymentOrder.
     */
    private fun getReceiptFileName() = if (isFineReceipt) {
        "fine_receipt.pdf"
    } else {
        "insurance_policy.pdf"
    }
    /**
     * Case-sensitive suffix test: "x.pdf" passes, "x.PDF" fails, and null or empty gives false.
     */
    private fun hasSupportedExtension(ext: String?): Boolean =
        !TextUtils2.isEmpty(ext) && (ext!!.endsWith(".pdf") || ext.endsWith(".jpg") || ext.endsWith(".jpeg") || ext.endsWith(".png"))

    /**
     * Only payment orders are checked; every other receipt counts as previewable.
     */
    private fun isReceiptPreviewable(receiptInfo: FinesApiRetrofit.ReceiptInfo): Boolean =
        !isPaymentOrder || hasSupportedExtension(receiptInfo.extension)

    /**
     * Status -1 is an error message, 1 is a loaded answer, and any other value means still
     * loading.
     */
    private fun handleReceiptAnswer(answer_: ReceiptAnswer?) {
        if (answer_ == null) return
        when (answer_.status) {
            -1 -> {
                // Loading is not hidden on this branch.
                showMessage(answer_.error)
            }
            1 -> {
                hideLoading()
                val receiptInfo = answer_.receiptInfo
                // PdfRenderer needs API 21; below that, or with no receipt info, the fallback is
                // used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && receiptInfo != null) {
                    if (!TextUtils2.isEmpty(receiptInfo.status) && receiptInfo.status == "ok") {
                        if (receiptCachedAsFile) {
                            if (isReceiptPreviewable(receiptInfo)) {
                                val file = File(applicationContext.filesDir, getReceiptFileName())
                                // A cached flag with a missing file, for example after app data
                                // was cleared, also goes to the fallback.
                                if (file.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    try {
                                        renderPdfPreview(file)
                                    } catch (e: IOException) {
                                        openReceiptFallback(
                                            this,
                                            fineId
                                        )
                                    }
                                } else {
                                    // no load pdf
                                    openReceiptFallback(this,
                                        fineId
                                    )
                                }
                            } else {
                                showPreviewUnavailable()
                            }
                        } else {
                            // Check status and store in app
                            if (!TextUtils2.isEmpty(receiptInfo.receipt_content)) {
                                if (isReceiptPreviewable(receiptInfo)) {
                                    var stream: FileOutputStream? = null
                                    try {
                                        // Preview views are shown before writing; if writing or
                                        // rendering fails, the fallback either hides them again
                                        // for payment orders or finishes the activity.
                                        val layoutPreviewNotAvailable = findViewById<LinearLayout>(R.id.layoutPreviewNotAvailable)
                                        layoutPreviewNotAvailable.visibility = View.GONE
                                        val ivReceipt = findViewById<AppCompatImageView>(R.id.ivReceipt)
                                        ivReceipt.visibility = View.VISIBLE
                                        val tvPrint = findViewById<MaterialButton>(R.id.tvPrint)
                                        tvPrint.visibility = View.VISIBLE

                                        val file = File(applicationContext.filesDir, getReceiptFileName())
                                        if (!file.exists()) {
                                            // FileOutputStream truncates an existing file, so
                                            // content from an earlier load is replaced, not
                                            // appended.
                                            file.createNewFile()
                                        }
                                        stream = FileOutputStream(file)
                                        // Malformed Base64 throws IllegalArgumentException, which
                                        // the generic catch below routes to the fallback.
                                        stream.write(Base64.decode(receiptInfo.receipt_content, Base64.DEFAULT))
                                        // FileOutputStream does not buffer, so the renderer reads
                                        // the complete bytes even though the stream is still open.
                                        renderPdfPreview(file)
                                        stream.close()
                                        // Clearing this makes the Save button store the rendered
                                        // bitmap rather than the raw bytes.
                                        previewUnavailable = false
                                        receiptCachedAsFile = true
                                    } catch (e: Exception) {
                                        openReceiptFallback(this, fineId)
                                    } finally {
                                        try {
                                            // On the failure path this closes the stream; after
                                            // success it is already closed and a second close does
                                            // nothing.
                                            stream?.close()
                                        } catch (e1: IOException) {
                                            e1.printStackTrace()
                                        }
                                    }
                                } else {
                                    showPreviewUnavailable()
                                    // Marked as cached so later answers go straight to the cached
                                    // branch, which reaches showPreviewUnavailable again.
                                    receiptCachedAsFile = true
                                }
                            } else {
                                openReceiptFallback(this, fineId)
                            }
                        }
                    } else {
                        // Any status other than "ok" is treated as a server-side error.
                        showReceiptError(receiptInfo)
                    }
                } else { // Only use PDF receipt that is introduced in Android 5
                    openReceiptFallback(this, fineId)
                }
            }
            else -> {
                // Covers every status other than -1 and 1.
                showLoading()
            }
        }
    }

    /**
     * error, titleView and tvErrorDesc come from ActivityRequest; the text differs depending on
     * whether any network is available.
     */
    private fun showNetworkError() {
        error.visibility = View.VISIBLE
        // Network error title
        if (NumberParser.isNetworkAvailable(applicationContext)) {
            titleView.setText(R.string.NetworkMistakeTitle)
            tvErrorDesc.setText(R.string.NetworkMistakeDescCommon)
        } else {
            titleView.setText(R.string.NetworkMistakeTitleNet)
            tvErrorDesc.setText(R.string.NetworkMistakeDescNet)
        }
    }

    // Click Event Listener
    fun onClick(view: View) {
        when (view.id) {
            R.id.btnPaymentClose -> finish()
            R.id.btnEmail ->
                if (isPaymentOrder) {
                    // Without a preview, the raw receipt bytes are saved; otherwise the bitmap
                    // shown in ivReceipt is saved.
                    if (previewUnavailable) {
                        // Name and extension are read from the current LiveData value; an empty
                        // name shows a toast and nothing is saved.
                        val ansFile = receiptModel.getReceiptLiveData()?.value?.receiptInfo?.name
                        val ext = receiptModel.getReceiptLiveData()?.value?.receiptInfo?.extension
                        if (TextUtils2.isEmpty(ansFile)) {
                            Toast.makeText(applicationContext, R.string.PayInfoFormFileMistake, Toast.LENGTH_LONG).show()
                        } else {
                            // Any of the four supported extensions is requested as "image/png",
                            // and anything else as "application/zip".
                            FileIntents.createDocument(
                                this,
                                ansFile!!,
                                resultLauncherSaveFile,
                                if (hasSupportedExtension(ext)) "image/png" else "application/zip"
                            )
                        }
                    } else {
                        val ivReceipt = findViewById<AppCompatImageView>(R.id.ivReceipt)
                        // The bitmap is kept in a field because the save callback runs later in
                        // resultLauncherSaveImage.
                        receiptBitmap = (ivReceipt.drawable as BitmapDrawable).bitmap
                        // The current time in milliseconds keeps repeated saves from sharing a
                        // name.
                        val bmpName = "osago_policy_" + System.currentTimeMillis()
                        FileIntents.createImage(this, bmpName, resultLauncherSaveImage)
                    }
                } else {
                    ActivityReceipt.launch(this, fineId, isFineReceipt)
                }
            R.id.tvPrint -> {
                // Print analytics are logged only for insurance policies.
                if (!isFineReceipt) {
                    Analytics.logInsurancePolicyPrint()
                }
                val photoPrinter = PrintHelper(this)
                // SCALE_MODE_FIT scales the whole image onto the page without cropping.
                photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT)
                val ivReceipt = findViewById<AppCompatImageView>(R.id.ivReceipt)
                // With no rendered bitmap, for example when the preview is unavailable, a toast is
                // shown instead of printing.
                if ((ivReceipt.drawable as? BitmapDrawable)?.bitmap != null) {
                    val ivReceipt0 = findViewById<AppCompatImageView>(R.id.ivReceipt)
                    photoPrinter.printBitmap(getString(R.string.PayInfoFormTitle), (ivReceipt0.drawable as BitmapDrawable).bitmap)
                } else {
                    Toast.makeText(applicationContext, R.string.PayInfoFormPrintMistake, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
    /**
     * Adds the help item, which onOptionsItemSelected routes to HelpNavigator.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.help_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Menu click Event Listener
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_help -> {
                if (isFineReceipt) {
                    // Fine receipts and policies open different help pages, both keyed by fineId.
                    HelpNavigator.openFineHelp(this, fineId)
                } else {
                    HelpNavigator.openPolicyHelp(this, fineId, false)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override public fun onDestroy() {
        super.onDestroy()
        // Stops pending requests so no answers arrive after the screen is gone.
        receiptModel.cancelRequests(true)
    }

    // Request view model to get other data
    lateinit var receiptModel: ReceiptModel
    /**
     * Holds the bitmap between the Save click and the launcher callback.
     */
    private var receiptBitmap: Bitmap? = null
    /**
     * Set by showPreviewUnavailable and cleared after a successful render; it decides what the
     * Save button stores.
     */
    private var previewUnavailable = false

    /**
     * Both launchers are assigned in initResultLaunchers and must exist before onClick uses them.
     */
    lateinit var resultLauncherSaveImage: ActivityResultLauncher<Intent>
    lateinit var resultLauncherSaveFile: ActivityResultLauncher<Intent>

    /**
     * Keeps the pay-info container visible but swaps the image and print button for the "not
     * available" panel.
     */
    private fun showPreviewUnavailable() {
        val layoutPayInfo = findViewById<LinearLayout>(R.id.layoutPayInfo)
        layoutPayInfo.visibility = View.VISIBLE
        val layoutPreviewNotAvailable = findViewById<LinearLayout>(R.id.layoutPreviewNotAvailable)
        layoutPreviewNotAvailable.visibility = View.VISIBLE
        val ivReceipt = findViewById<AppCompatImageView>(R.id.ivReceipt)
        ivReceipt.visibility = View.GONE
        val tvPrint = findViewById<MaterialButton>(R.id.tvPrint)
        tvPrint.visibility = View.GONE
        previewUnavailable = true
    }

    /**
     * Shown when there is no id, or for a fine receipt with error code 499 and a server text.
     */
    private fun showEmptyState() {
        val layoutEmptyMain = findViewById<LinearLayout>(R.id.layoutEmptyMain)
        layoutEmptyMain.setGravity(Gravity.CENTER_HORIZONTAL)
        val layoutEmpty = findViewById<LinearLayout>(R.id.layoutEmpty)
        layoutEmpty.visibility = View.VISIBLE
        val tvEmptyDocumentsTitle = findViewById<TextView>(R.id.tvEmptyDocumentsTitle)
        tvEmptyDocumentsTitle.visibility = View.VISIBLE
    }

    /**
     * Hides both content layouts first. A null info or an empty error_code gives the generic
     * network error.
     */
    private fun showReceiptError(receiptInfo: FinesApiRetrofit.ReceiptInfo?) {
        findViewById<LinearLayout>(R.id.layoutEmpty).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutPayInfo).visibility = View.GONE
        if (receiptInfo == null) {
            showNetworkError()
        } else if (TextUtils2.isEmpty(receiptInfo.error_code)) {
            showNetworkError()
        } else {
            // A non-numeric code stays 600. For a fine receipt with a text, 600 is above 500, so
            // resolveErrorCode returns 0 and "600" is shown.
            var code = 600
            try {
                code = receiptInfo.error_code.toInt()
            } catch (e: Exception) {
                // keep the default code
            }
            val errorText = receiptInfo.error_text
            // For fine receipts, code 499 with a text is shown as an empty state carrying the
            // server text.
            if (code == 499 && !TextUtils2.isEmpty(errorText) && isFineReceipt) {
                showEmptyState()
                findViewById<TextView>(R.id.tvEmptyDocuments).text = errorText
            } else {
                problemImage.setImageResource(R.drawable.ic_alert_circle_svg)
                // 0: show the code, -16: show the server text, other results show nothing here
                when (resolveErrorCode(this, isFineReceipt, code, errorText)) {
                    0 -> {
                        error.visibility = View.VISIBLE
                        titleView.setText(R.string.NetworkMistakeTitle)
                        tvErrorDesc.setText(getString(R.string.NetworkMistakeDescCommonFormat, code))
                    }
                    -16 -> {
                        error.visibility = View.VISIBLE
                        titleView.setText(R.string.NetworkMistakeTitle)
                        tvErrorDesc.setText(errorText)
                    }
                }
            }
        }
    }

    /**
     * Draws only page 0 at the width from R.dimen.Receipt_width, with the height scaled to keep
     * the page ratio. For a 595×842 page and a width of 1000, the height is 842/595×1000 = 1415.1,
     * truncated to 1415. The renderer owns the descriptor and closes it, and the page must be
     * closed before the renderer. Non-PDF content makes the constructor throw IOException.
     */
    private fun renderPdfPreview(file: File) {
        //PDF

        val pdfRenderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        val currentPage = pdfRenderer.openPage(0)
        var width = resources.getDimensionPixelOffset(R.dimen.Receipt_width)
        val bitmap = Bitmap.createBitmap(width, (currentPage.height.toDouble() / currentPage.width.toDouble() * width).toInt(), Bitmap.Config.ARGB_8888)
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        currentPage.close()
        pdfRenderer.close()

        val ivReceipt = findViewById<AppCompatImageView>(R.id.ivReceipt)
        ivReceipt.setImageBitmap(bitmap)

        findViewById<LinearLayout>(R.id.layoutPayInfo).visibility = View.VISIBLE
    }

    /**
     * Payment orders stay on this screen with the "not available" panel; other receipts open
     * ActivityReceipt and this screen finishes.
     */
    private fun openReceiptFallback(activity: Activity, fineId: String) {
        if (isPaymentOrder) {
            showPreviewUnavailable()
        } else {
            ActivityReceipt.launch(activity, fineId, isFineReceipt)
            finish()
        }
    }

    // region Launchers
    override fun initResultLaunchers() {
        // The base launchers are registered first.
        super.initResultLaunchers()


        resultLauncherSaveImage = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (checkActivityResult(result)) {
                FileIntents.writeImage(this, result.data, receiptBitmap)
            }
        }
        resultLauncherSaveFile = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (checkActivityResult(result)) {
                // The content is read again from LiveData at result time and decoded only if it is
                // non-empty.
                if (TextUtils2.isEmpty(receiptModel.getReceiptLiveData()?.value?.receiptInfo?.receipt_content)) {
                    Toast.makeText(applicationContext, R.string.PayInfoFormFileMistake, Toast.LENGTH_LONG).show()
                } else {
                    FileIntents.writeBytes(this, result.data, Base64.decode(receiptModel.getReceiptLiveData()?.value?.receiptInfo?.receipt_content, Base64.DEFAULT))
                }
            }
        }
    }
    // endregion

    companion object {

        // -16: show the server text, -15: handled by the activity, 0: show the error code
        fun resolveErrorCode(activityRequest: ActivityRequest, isFineReceipt: Boolean, code: Int, errorText: String?): Int {
            // Code 0 or an empty text always returns 0. Fine receipts return -16 for codes up to
            // 500; other receipts first let special codes be handled and return -15, then return
            // -16 for codes up to 1000. For example, code 800 with a text gives -16 for a policy
            // and 0 for a fine receipt.
            val showErrorText = -16
            if (code != 0 && !TextUtils2.isEmpty(errorText)) {
                if (isFineReceipt) {
                    if (code <= 500) {
                        return showErrorText
                    }
                } else {
                    if (ErrorCodeChecker.isSpecialCode(code)) {
                        activityRequest.handleSpecialCode()
                        return -15
                    }
                    if (code <= 1000) {
                        return showErrorText
                    }
                }
            }
            return 0
        }

        @JvmStatic
        fun launch(activity: Activity?, fineInfo: MyFineInfo) {
            // Below API 21 a payment order goes straight to ActivityReceipt as a fine receipt.
            // Otherwise the generated builder passes the "id" and "payment_order" extras.
            val fineId = fineInfo.gisId
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && fineInfo.isPaymentOrder) {
                ActivityReceipt.launch(activity, fineId, true)
            } else {
                ActivityPayInfo_.intent(activity).fineId(fineId).isPaymentOrder(fineInfo.isPaymentOrder).start()
            }
        }
    }

}
