/*
 * Shows a fine's payment receipt or an insurance policy from one of three sources, picked in
 * onCreate from the ExtraPayInfo extra. A non-empty receiptUrl is downloaded into an app-internal
 * PDF and its first page is rendered. A local filePath is loaded straight into pdfImage with
 * Glide. Otherwise ReceiptModel's flow delivers answers whose base64 content is written to the
 * same internal file and rendered, or shown as an image preview. The mode flags and isChecked
 * (whether the internal file already holds the document, kept across recreation) drive every later
 * branch: button labels, save, print, delete and reload through loadData.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.print.PrintHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import app.core.ImageUtils as AppUtils
import app.core.ArticleStorage
import app.core.ErrorCodes
import app.core.FineSupportHelper
import app.core.ImageUtils
import app.core.BrowserLauncher as IntentHelper
import app.core.PaymentDocMessage
import app.core.StringUtils
import org.fenromex.R
import org.fenromex.data.ReceiptAnswer
import org.fenromex.data.extra.ExtraPayInfo
import org.fenromex.data.items.ReceiptInfo
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.data.model.ReceiptModel
import org.fenromex.databinding.ActivityPayInfoBinding
import org.fenromex.ui.activity.ActivityRequest
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.utils.helper.OsagoHelper

class ActivityPayInfo : ActivityRequest() {

    /**
     * Mode state copied from the intent extra in onCreate; when no extra is present these defaults
     * stay, which selects the fine, server-request path with an empty id.
     */
    private var gisId = ""
    private var filePath: String? = ""
    private var isPaymentOrder  = false
    private var isImageFile  = false
    private var isFine  = true
    private var receiptUrl  = ""
    /**
     * True once the internal file holds a rendered document. loadPdf and handleReceiptAnswer then
     * reuse the file instead of downloading or decoding again. loadData resets it, and
     * onSaveInstanceState keeps it across recreation.
     */
    private var isChecked = false
    private lateinit var receiptModel : ReceiptModel
    /**
     * Holds the bitmap between launching the PNG create-document picker and its result callback,
     * which writes it out.
     */
    private var savedBitmap: Bitmap? = null
    /**
     * True while the preview layout is shown instead of a rendered PDF; onSaveClick reads it to
     * save the raw receipt content rather than the bitmap.
     */
    private var isShowingImage = false
    private lateinit var saveImageLauncher : ActivityResultLauncher<Intent>
    private lateinit var saveFileLauncher : ActivityResultLauncher<Intent>
    private lateinit var binding: ActivityPayInfoBinding

    override fun onPreCreate() {
        super.onPreCreate()

        // registerForActivityResult must be called before the activity reaches STARTED, so both
        // launchers are registered here and not in the click handlers that launch them.
        saveImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { activityResult: ActivityResult ->
            if (isResultOk(activityResult)) {
                ImageUtils.saveBitmapFromIntent(this, activityResult.data, savedBitmap, false)
            }
        }
        saveFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { activityResult: ActivityResult ->
            if (isResultOk(activityResult)) {
                // Bytes to save come from the model's latest answer in server mode (base64
                // receipt_content), and from the downloaded internal file in URL mode. An empty
                // source only shows a toast.
                if (isReceiptUrlEmpty) {
                    if(StringUtils.isEmpty(receiptModel.receiptAnswer.value.receiptInfo?.receipt_content)){
                        showFileMistake()
                    } else {
                        ImageUtils.saveBytesFromIntent(
                            this,
                            activityResult.data,
                            android.util.Base64.decode(
                                receiptModel.receiptAnswer.value.receiptInfo?.receipt_content,
                                android.util.Base64.DEFAULT))
                    }
                } else {
                    // Reads the same name getFileName gives loadPdf, e.g. "insurance_policy.pdf"
                    // when isFine is false, so it finds the file the download wrote.
                    val file = File(applicationContext.filesDir, getFileName())
                    val bytes = ImageUtils.readFileBytes(file)
                    if (bytes == null || bytes.isEmpty()) {
                        showFileMistake()
                    } else {
                        ImageUtils.saveBytesFromIntent(this,activityResult.data,bytes)
                    }
                }
            }
        }
    }

    /**
     * Returns the internal receipt file, creating it empty if absent; callers then fill it through
     * FileOutputStream or ImageUtils.downloadFile, overwriting earlier content.
     */
    private val orCreateReceiptFile : File
        get() {
            val file = File(applicationContext.filesDir, getFileName())
            if (!file.exists()) {
                file.createNewFile()
            }
            return file
        }

    /**
     * Fines and insurance policies use separate file names, so the two kinds of document do not
     * overwrite each other in filesDir.
     */
    private fun getFileName():String{
        return if(isFine) FILE_NAME else INSURANCE_FILE_NAME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindViews()

        // The fields map as: fineId to gisId, paymentDoc to filePath, receiptAvailable to
        // isPaymentOrder, insapp to isImageFile, receipt to isFine, pageUrl to receiptUrl. Null
        // ids and URLs become "".
        val info = IntentHelper.getParcelableExtra(intent, ARG_PAY_INFO, ExtraPayInfo::class.java)
        if (info != null) {
            gisId = info.fineId?:""
            filePath = info.paymentDoc
            isPaymentOrder = info.receiptAvailable
            isImageFile = info.insapp
            isFine = info.receipt
            receiptUrl = info.pageUrl?:""
        }

        // The opening is recorded only when the inherited `restored` flag is false.
        if(!restored){
            if(isFine) ArticleStorage.fineReceiptOpened()
            else ArticleStorage.insurancePolicyOpened()
        }

        // Only isChecked is restored from the bundle; the other flags are read from the intent
        // again above.
        val savedState = savedInstanceState != null
        if (savedState) {
            isChecked = savedInstanceState?.getBoolean(ARG_CHECKED, false)?:false
        }

        val application: Application = application
        val factory: ViewModelProvider.Factory = SavedStateViewModelFactory(application, this)
        // Going through ViewModelProvider keeps one ReceiptModel for this activity across
        // configuration changes, so a recreated screen reads the same receiptAnswer state.
        receiptModel = ViewModelProvider(this,factory)[ReceiptModel::class.java]

        // The loading overlay stays until handleReceiptAnswer gets status 1 or renderPdf hides
        // loadingOfferLayout.
        AnimationActivity.showLoading(this, loadingOfferLayout,
            getString(if(isFine) R.string.PayInfoLoading else R.string.MyInsurancePolicyLoading))
        setupToolbarWithTitle(getString(if(isFine) R.string.PayInfoFormTitle else R.string.MyInsurancePolicyTitle))

        // Branch order: a URL wins, then a local file path, then a server request. For example, a
        // fine with no URL, no path and receiptAvailable false ends in showCenteredText.
        if(isReceiptUrlEmpty) {
            if (hasFilePath) {
                binding.previewLayout.visibility = View.GONE
                binding.progressView.visibility = View.VISIBLE

                binding.saveButton.setText(R.string.PayInfoFormPrint)
                binding.deleteButton.setText(R.string.my_fines_cars_delete_action)

                // hasFilePath has already ruled out a null or empty path on this branch, which the
                // non-null assertion depends on.
                val file = File(filePath!!)
                if(file.exists()) {
                    val target = Glide.with(applicationContext)
                        .load(file)
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide go on and deliver the drawable to
                                // pdfImage; onLoadFailed returns false too, so Glide's own failure
                                // handling still runs after the error view is shown.
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                showErrorView()
                                return false
                            }
                        })
                    target.into(binding.pdfImage)
                    if(AppUtils.isDarkModeEnabled(this)) {
                        binding.pdfImage.setBackgroundResource(R.color.ErrorBack)
                    }
                } else {
                    showErrorView()
                }
            } else {
                // Fines are requested only when marked as having a payment order; insurance
                // policies are always requested.
                if (isPaymentOrder || !isFine) {
                    binding.contentView.visibility = View.GONE
                    // Collecting in lifecycleScope cancels the collection when the activity is
                    // destroyed; each emitted answer, including loading states, goes through
                    // handleReceiptAnswer.
                    receiptModel.receiptFlow(gisId,isFine,isImageFile)
                        .onEach { receiptAnswer ->
                            handleReceiptAnswer(receiptAnswer)
                        }
                        .launchIn(lifecycleScope)
                } else {
                    showCenteredText()
                }
                if (isImageFile) {
                    binding.saveButton.setText(R.string.Common_Save)
                }
            }
        } else {
            binding.contentView.visibility = View.GONE
            binding.saveButton.setText(R.string.Common_Save)
            loadPdf()
        }

        binding.closeButton.setOnClickListener {
            onCloseClick(it)
        }
        binding.deleteButton.setOnClickListener {
            onDeleteClick(it)
        }
        binding.saveButton.setOnClickListener {
            onSaveClick(it)
        }

        // Passing the activity as lifecycle owner removes the help menu provider automatically
        // when the activity is destroyed.
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.help_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.action_help) {
                    if(isFine){
                        FineSupportHelper.showPaymentHistoryOrder(this@ActivityPayInfo,gisId)
                    } else {
                        FineSupportHelper.showSaveDialog(this@ActivityPayInfo,gisId, false)
                    }
                    return true
                }
                return false
            }
        }, this)
    }

    private fun onCloseClick(it: View) {
        finish()
    }

    /**
     * The delete button means delete only in local-file mode, where its label was set in onCreate.
     * It takes the document from OsagoHelper and posts a PaymentDocMessage on the EventBus only if
     * a document came back, then closes the screen. In other modes it prints.
     */
    private fun onDeleteClick(it: View) {
        if (hasFilePath) {
            val doc = OsagoHelper.getInstance(applicationContext).takePaymentDoc(filePath)
            if (doc != null) {
                ArticleStorage.paymentDocDeleted()
                de.greenrobot.event.EventBus.getDefault().post(PaymentDocMessage(doc, false))
            }
            finish()
        } else {
            printReceipt()
        }
    }

    /**
     * Decision table: URL mode saves the downloaded PDF; image mode saves either the raw receipt
     * (preview shown) or pdfImage's bitmap as PNG; other modes print a local file or open
     * ActivityReceipt for the fine.
     */
    private fun onSaveClick(it: View) {
        if (isReceiptUrlEmpty) {
            if (isImageFile) {
                if (isShowingImage) {
                    val name = receiptModel.receiptAnswer.value.receiptInfo?.name
                    val extension = receiptModel.receiptAnswer.value.receiptInfo?.extension
                    // The MIME type passed to the picker is "image/png" for a supported extension
                    // and "application/zip" for anything else.
                    if(StringUtils.isEmpty(name)){
                        showFileMistake()
                    } else
                        ImageUtils.launchCreateDocument(
                            name!!,
                            saveFileLauncher,
                            if (isSupportedFileName(extension)) "image/png" else "application/zip"
                        )
                } else {
                    // The bitmap is stored before launching, because the picker result arrives
                    // later in saveImageLauncher's callback; the timestamp makes each suggested
                    // name differ.
                    val drawable = binding.pdfImage.drawable as BitmapDrawable
                    savedBitmap = drawable.bitmap
                    val name = "osago_policy_" + System.currentTimeMillis()
                    ImageUtils.launchCreatePngDocument(name, saveImageLauncher)
                }
            } else {
                if (hasFilePath)
                    printReceipt()
                else
                    ActivityReceipt.openForFine(this, gisId, isFine)
            }
        } else {
            val fileName = "insurance_agent_app_" + System.currentTimeMillis()
            ImageUtils.launchCreateDocument(fileName, saveFileLauncher, MIME_APPLICATION_PDF)
        }

    }

    /**
     * Case-sensitive suffix test: ".jpg" and "scan.png" pass, ".PDF" and null or empty fail.
     */
    private fun isSupportedFileName(extension: String?) = !StringUtils.isEmpty(extension) &&
            (extension!!.endsWith(".pdf") ||
                    extension.endsWith(".jpg") ||
                    extension.endsWith(".jpeg") ||
                    extension.endsWith(".png"))

    private fun showCenteredText() {
        binding.centeredText.gravity = Gravity.CENTER_HORIZONTAL
        binding.contentView.visibility = View.VISIBLE
        binding.errorLayout.visibility = View.VISIBLE
    }

    /**
     * Printing works only when pdfImage currently holds a BitmapDrawable with a bitmap; otherwise
     * only a toast appears. SCALE_MODE_FIT fits the whole image on the page.
     */
    private fun printReceipt() {
        if (!isFine)
            ArticleStorage.insurancePolicyPrinted()
        val printHelper = PrintHelper(this).apply {
            scaleMode = PrintHelper.SCALE_MODE_FIT
        }
        val drawable = binding.pdfImage.drawable as? BitmapDrawable
        if (drawable?.bitmap != null) {
            val title = getString(R.string.PayInfoFormTitle)
            printHelper.printBitmap(title, drawable.bitmap)
        } else {
            Toast.makeText(
                applicationContext,
                R.string.PayInfoFormPrintMistake,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showFileMistake() {
        Toast.makeText(
            applicationContext,
            R.string.PayInfoFormFileMistake,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Status 1 means the answer is complete, -1 carries an error message, and any other status
     * shows loading. A null answer is ignored.
     */
    private fun handleReceiptAnswer(answer: ReceiptAnswer?) {
        if (answer != null) {
            when (answer.status) {
                1 -> {
                    hideLoading()
                    val receiptInfo = answer.receiptInfo
                    if (receiptInfo != null) {
                        // Any receipt status other than exactly "ok", including an empty one, goes
                        // to the error display.
                        if(StringUtils.isEmpty(receiptInfo.status) || receiptInfo.status != "ok"){
                            showReceiptError(receiptInfo)
                        } else {
                            // With isChecked set, the file written by an earlier answer is
                            // rendered again without decoding. A missing or unreadable file falls
                            // back to openReceipt.
                            if(isChecked){
                                if(isAcceptedReceipt(receiptInfo)) {

                                    val file = File(applicationContext.filesDir, getFileName())
                                    if(file.exists()){
                                        try {
                                            renderPdf(file)
                                        } catch (_:IOException){
                                            openReceipt(this,gisId)
                                        }
                                    } else
                                        openReceipt(this,gisId)


                                } else
                                    showReceiptImage()
                            } else {
                                // First accepted answer: receipt_content is decoded, written over
                                // the internal file and rendered as a PDF. Then isChecked is set,
                                // so later emissions take the branch above. Bad base64 or a
                                // non-PDF payload throws and falls back to openReceipt; finally
                                // closes the stream.
                                if (!StringUtils.isEmpty(receiptInfo.receipt_content)) {
                                    if(isAcceptedReceipt(receiptInfo)) {

                                        var fos: FileOutputStream? = null
                                        try {
                                            binding.previewLayout.visibility = View.GONE
                                            binding.pdfImage.visibility = View.VISIBLE
                                            binding.deleteButton.visibility = View.VISIBLE

                                            val file = orCreateReceiptFile
                                            fos = FileOutputStream(file)
                                            fos.write(
                                                Base64.decode(receiptInfo.receipt_content, Base64.DEFAULT))
                                            renderPdf(file)
                                            fos.close()
                                            isShowingImage = false
                                            isChecked = true

                                        } catch (_: Exception) {
                                            openReceipt(this,gisId)
                                        } finally {
                                            if (fos != null) {
                                                try {
                                                    fos.close()
                                                } catch (e: IOException) {
                                                    e.printStackTrace()
                                                }
                                            }
                                        }
                                    } else {
                                        // An image receipt with an unsupported extension is not
                                        // written to disk; the preview layout is shown instead,
                                        // and save then exports the raw content.
                                        showReceiptImage()
                                        isChecked = true
                                    }
                                } else {
                                    openReceipt(this, gisId)
                                }
                            }
                        }
                    } else {
                        openReceipt(this, gisId)
                    }
                }
                -1 -> showMessage(answer.error)
                else -> showLoading()
            }
        }
    }

    private val isReceiptUrlEmpty: Boolean
        get() = StringUtils.isEmpty(receiptUrl)

    private val hasFilePath: Boolean
        get() = !StringUtils.isEmpty(filePath)

    /**
     * Outside image mode every receipt is accepted; in image mode the extension must pass
     * isSupportedFileName.
     */
    private fun isAcceptedReceipt(receiptInfo: ReceiptInfo): Boolean = !isImageFile || isSupportedFileName(receiptInfo.extension)

    /**
     * In image mode the preview layout is shown in place; otherwise the fine is handed to
     * ActivityReceipt and this screen finishes.
     */
    private fun openReceipt(activity: Activity,gisId:String) {
        if (isImageFile) {
            showReceiptImage()
        } else {
            ActivityReceipt.openForFine(activity, gisId, isFine)
            finish()
        }
    }

    /**
     * An unparsable error_code stays 600. Example: "abc" with text for a fine gives 600,
     * checkErrorCode returns ERROR_RECEIPT_UNKNOWN, and the generic message shows 600. Code 499
     * with text for a fine shows the text centered instead.
     */
    private fun showReceiptError(receiptInfo: ReceiptInfo?) {
        binding.contentView.visibility = View.GONE
        binding.progressView.visibility = View.GONE
        if (receiptInfo == null) {
            showNetworkError()
        } else {
            if(StringUtils.isEmpty(receiptInfo.error_code)){
                showNetworkError()
            } else {
                var errorCode = 600
                try {
                    val errorCodeString = receiptInfo.error_code
                    errorCode = errorCodeString.toInt()
                } catch (_: Exception) {
                }

                val errorText = receiptInfo.error_text
                if(errorCode == API_ERROR_CODE && !StringUtils.isEmpty(errorText) && isFine){
                    showCenteredText()
                    binding.errorText.text = errorText
                } else {
                    ivProblem.setImageResource(R.drawable.ic_alert_circle_svg)
                    // checkErrorCode returns 0 when the text is empty, which equals
                    // ERROR_RECEIPT_UNKNOWN, so that case also gets the generic message.
                    // ERROR_RECEIPT_OLD_ANDROID matches neither branch, leaving only the alert
                    // icon set here.
                    when (checkErrorCode(
                        this,
                        isFine,
                        errorCode,
                        errorText
                    )) {
                        ERROR_RECEIPT_NOT_READY -> {
                            error.visibility = View.VISIBLE
                            tvErrorTitle.setText(R.string.NetworkMistakeTitle)
                            tvErrorDesc.text = errorText
                        }
                        ERROR_RECEIPT_UNKNOWN -> {
                            error.visibility = View.VISIBLE
                            tvErrorTitle.setText(R.string.NetworkMistakeTitle)
                            tvErrorDesc.text =
                                getString(R.string.NetworkMistakeDescCommonFormat, errorCode)
                        }
                    }
                }
            }
        }
    }

    /**
     * The title and description pair is chosen by AppUtils.isPhone.
     */
    private fun showNetworkError() {
        error.visibility = View.VISIBLE
        if (AppUtils.isPhone(applicationContext)) {
            tvErrorTitle.setText(R.string.NetworkMistakeTitle)
            tvErrorDesc.setText(R.string.NetworkMistakeDescCommon)
        } else {
            tvErrorTitle.setText(R.string.NetworkMistakeTitleNet)
            tvErrorDesc.setText(R.string.NetworkMistakeDescNet)
        }
    }

    /**
     * Setting isShowingImage here makes the save button export the raw receipt content through
     * saveFileLauncher.
     */
    private fun showReceiptImage() {
        binding.progressView.visibility = View.VISIBLE
        binding.previewLayout.visibility = View.VISIBLE
        binding.pdfImage.visibility = View.GONE
        binding.deleteButton.visibility = View.GONE
        isShowingImage = true
    }

    /**
     * The coroutine starts on the main thread; only the download moves to Dispatchers.IO, so
     * renderPdf and the view updates run on main. Any exception, from the download or from parsing
     * the PDF, ends in the network error message.
     */
    private fun loadPdf() {
        binding.progressView.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val file: File
                // A reused file is assumed to be present from an earlier successful render; the
                // exists check below still guards it.
                if (isChecked) {
                    file = File(applicationContext.filesDir, getFileName())
                } else {
                    showLoading()
                    file = withContext(Dispatchers.IO) {
                        val receiptFile = orCreateReceiptFile
                        ImageUtils.downloadFile(receiptUrl, receiptFile)
                        return@withContext receiptFile
                    }
                }
                if (file.exists()) {
                    isChecked = true
                    renderPdf(file)
                } else
                    showImageErrorMainThread()
            } catch (_: Exception) {
                showImageErrorMainThread()
            }
        }
    }

    /**
     * Switches to the main dispatcher before showMessage, so this can be called from any coroutine
     * context.
     */
    private suspend fun showImageErrorMainThread() {
        withContext(Dispatchers.Main) {
            showMessage(AppUtils.getNetworkMistakeTitle(this@ActivityPayInfo))
        }
    }

    /**
     * Renders only page 0, into a bitmap Receipt_width pixels wide whose height keeps the page's
     * aspect ratio. Example: a 595x842 page and a 1000 px width give ratio 1.415 and a 1000x1415
     * ARGB_8888 bitmap, about 5.7 MB. A file that is not a PDF throws IOException.
     */
    @Throws(IOException::class)
    private fun renderPdf(file: File) {
        val renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        val page = renderer.openPage(0)
        // The page count is read here for the click listener below, before the renderer closes.
        val pageCount = renderer.pageCount
        val originalW = resources.getDimensionPixelOffset(R.dimen.Receipt_width)
        val ratio = page.height.toDouble() / page.width.toDouble()
        val originalH = (ratio * originalW).toInt()
        val bitmap = Bitmap.createBitmap(originalW, originalH, Bitmap.Config.ARGB_8888)
        page.render(
            bitmap,
            null,
            null,
            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
        )
        // The page must be closed before the renderer; the bitmap stays valid after both are
        // closed.
        page.close()
        renderer.close()
        binding.pdfImage.setImageBitmap(bitmap)
        binding.progressView.visibility = View.VISIBLE
        loadingOfferLayout.visibility = View.GONE
        // Only URL mode makes the image clickable: it opens ActivityShowPdf with the page count
        // and file path, using a shared-element transition on pdfImage.
        if (!isReceiptUrlEmpty) {
            binding.pdfImage.setOnClickListener { view ->
                val intent = Intent(this@ActivityPayInfo, ActivityShowPdf::class.java)
                intent.putExtra("page", pageCount)
                intent.putExtra("file_name", file.path)
                val option = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this@ActivityPayInfo,
                    binding.pdfImage,
                    "postanovlenie"
                )
                startActivity(intent, option.toBundle())
                exitTransition = 6
            }
            binding.openHintView.visibility = View.VISIBLE
        }
    }

    /**
     * Used when the local file is missing or Glide fails: the reload button is relabelled to close
     * the screen instead.
     */
    private fun showErrorView() {
        val errorContainer = findViewById<ViewGroup>(R.id.error)
        errorContainer.visibility = View.VISIBLE
        val reloadButton = errorContainer.findViewById<Button>(R.id.btnReload)
        reloadButton.setText(R.string.dialog_close)
        reloadButton.setOnClickListener { finish() }
        errorContainer.findViewById<ImageView>(R.id.ivProblem).setImageResource(R.drawable.ic_alert_circle_svg)
        errorContainer.findViewById<TextView>(R.id.tvErrorDesc).setText(R.string.MistakeShowImage)
    }

    /**
     * Clearing isChecked forces a fresh decode or download. Server mode asks the model for a fine,
     * image or insurance receipt, whose answers return through the flow collected in onCreate; URL
     * mode downloads again through loadPdf.
     */
    override fun loadData() {
        isChecked = false
        if (isReceiptUrlEmpty)
            if(isFine)
                receiptModel.loadFineReceipt(true,gisId)
            else
                if (isImageFile)
                    receiptModel.loadImageReceipt(true,gisId)
                else
                    receiptModel.loadInsuranceReceipt(true,gisId)
        else {
            loadPdf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the model's work when the activity is destroyed.
        receiptModel.release(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ARG_CHECKED, isChecked)
    }

    companion object {
        private const val ARG_PAY_INFO = "pay_info"
        private const val ARG_CHECKED = "checked"
        private const val FILE_NAME = "fine_receipt.pdf"
        private const val INSURANCE_FILE_NAME = "insurance_policy.pdf"
        private const val MIME_APPLICATION_PDF = "application/pdf"
        /**
         * For fines, this code with non-empty text is shown as plain centered text instead of the
         * error layout.
         */
        private const val API_ERROR_CODE = 499

        /**
         * Results of checkErrorCode; ERROR_RECEIPT_UNKNOWN shares the value 0 with the no-error
         * return.
         */
        private const val ERROR_RECEIPT_UNKNOWN = 0
        private const val ERROR_RECEIPT_OLD_ANDROID = -15
        private const val ERROR_RECEIPT_NOT_READY = -16

        /**
         * Starts the screen for a fine, passing only its gisId and payment-order flag.
         */
        @JvmStatic
        fun openPayInfo(activity: Activity, fineInfo: MyFineInfo) {
            open(activity, ExtraPayInfo(fineInfo.gisId, receiptAvailable = fineInfo.isPaymentOrder))
        }

        fun open(activity: Activity,extraPayInfo: ExtraPayInfo) {
            activity.startActivity(Intent(activity, ActivityPayInfo::class.java).apply {
                putExtra(ARG_PAY_INFO,extraPayInfo)
            })
        }

        // ERROR_RECEIPT_NOT_READY: show the server's error text, ERROR_RECEIPT_UNKNOWN: show a generic message with the code
        fun checkErrorCode(
            activityRequest: ActivityRequest,
            isFullAccess: Boolean,
            errorCode: Int, errorText: String?
        ): Int {
            // With full access (callers here pass isFine), codes up to 500 are "not ready": 404
            // is, 503 is unknown. Without it, an old-Android code shows content and returns -15
            // first, then codes up to 1000 are "not ready". Code 0 or empty text returns 0.
            if (errorCode != 0 && !StringUtils.isEmpty(errorText)) {
                if (isFullAccess) {
                    if (errorCode <= 500)
                        return ERROR_RECEIPT_NOT_READY
                } else {
                    if (ErrorCodes.isOldAndroid(errorCode)) {
                        activityRequest.showContent()
                        return ERROR_RECEIPT_OLD_ANDROID
                    }
                    if (errorCode <= 1000)
                        return ERROR_RECEIPT_NOT_READY
                }
                return ERROR_RECEIPT_UNKNOWN
            }
            return 0
        }
    }
}
