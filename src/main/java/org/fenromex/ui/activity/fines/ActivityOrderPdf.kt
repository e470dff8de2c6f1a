/*
 * Renders a fine's decree as one page image on a 792×1120 bitmap and lets the user save or share
 * it. onCreate draws the header text, picks up to two cached photos for the decree and loads them
 * through Glide. Every branch of that loading ends in one call to drawBottomSection, which draws
 * the payment box, QR code, table, barcode and legal text and then reveals the preview. All
 * drawing shares one Canvas whose origin each text call moves and nothing restores, so the order
 * of the drawing calls fixes the layout. Saving hands the shown bitmap to a document picker;
 * sharing writes it to the cache and sends it through a chooser.
 */
package org.fenromex.ui.activity.fines

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Layout
import android.text.TextPaint
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope
import androidx.activity.result.ActivityResultLauncher

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.core.BrowserLauncher as ActivityLauncher
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppDispatchers
import app.core.CacheFileHelper
import com.bumptech.glide.request.RequestListener as GlideRequestListener
import com.bumptech.glide.request.target.Target as GlideTarget
import app.core.ImageUtils
import app.core.IntentExtrasReader
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import app.core.boldFirstOccurrence
import app.core.boldOccurrence
import app.core.boldText
import app.core.createStaticLayout

import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.AnimationActivity

/**
 * Vertical gap in pixels placed above some header text blocks.
 */
const val GAP = 8

class ActivityOrderPdf : AnimationActivity() {
    lateinit var ivOrderPdf: ImageView
    lateinit var fineInfo: MyFineInfo
    lateinit var mainPdfLayout: View
    /**
     * Registered in onPreCreate; its callback writes pendingBitmap to the document the user
     * picked.
     */
    lateinit var resultLauncherChoosePhoto: ActivityResultLauncher<Intent>
    /** The picture waiting for the document picker's answer, to be written there. */
    var pendingBitmap: Bitmap? = null

    // The page being drawn: its bitmap and canvas, the paint and faces of its text.
    lateinit var pageBitmap: Bitmap
    /**
     * Wraps pageBitmap; its translation adds up across every drawing method and is never saved or
     * restored.
     */
    lateinit var canvas: Canvas
    lateinit var textPaint: TextPaint
    lateinit var boldTypeface: Typeface
    lateinit var regularTypeface: Typeface
    /** The height of the last text block drawn; the next block goes below it. */
    var cursorY = 0f
    /** The height of the tallest photo drawn on the page. */
    var imageHeight = 0

    /**
     * registerForActivityResult must run before the activity reaches STARTED, so the launcher is
     * set up here, ahead of onCreate.
     */
    override fun onPreCreate() {
        super.onPreCreate()
        resultLauncherChoosePhoto = registerForActivityResult(StartActivityForResultContract()) { result ->
            if (isResultOk(result)) {
                ImageUtils.saveBitmapFromIntent(this, result.data, pendingBitmap, true)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The open event is reported only on a fresh start, not when the instance is restored.
        if (!restored) {
            AnalyticsHelper.reportDecreeOpened()
        }

        setContentView(R.layout.activity_order_pdf)
        enterTransition = 3
        ivOrderPdf = findViewById(R.id.ivOrderPdf)
        mainPdfLayout = findViewById(R.id.mainPdfLayout)
        // Stays hidden until showPreview runs at the end of drawBottomSection.
        mainPdfLayout.visibility = View.GONE

        // The !! makes the activity throw on start if the "fineInfo" extra is absent.
        fineInfo = IntentExtrasReader.getParcelableCompat(intent, "fineInfo", MyFineInfo::class.java)!!
        // RGB_565 has no alpha channel, so the page is filled with white before any text is drawn.
        pageBitmap = Bitmap.createBitmap(792, 1120, Bitmap.Config.RGB_565)
        canvas = Canvas(pageBitmap)

        boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        regularTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)

        canvas.drawColor(ContextCompat.getColor(applicationContext, android.R.color.white))

        textPaint = TextPaint().apply { isAntiAlias = true; color = ContextCompat.getColor(this@ActivityOrderPdf, android.R.color.black) }

        // Each drawText or drawTextAligned call leaves the canvas origin at the top of the block
        // it drew and returns its height, so the next y is that height plus a gap. The centered
        // title undoes only its centering shift, so everything after it stays 20 px right and 24
        // px down.
        cursorY = drawTextAligned(getString(R.string.OrderPdfTitleFormat, fineInfo.decreeID), 20f, 24f, 18f, boldTypeface, true)
        cursorY = drawText(getString(R.string.OrderPdfTitleDesc, fineInfo.articleTitle, fineInfo.articleDescription, fineInfo.fullAmount), 14f, 0f, cursorY + 12, regularTypeface)

        // Сумма со скидкой
        val amountFormatted = getString(R.string.common_rub, fineInfo.amount)
        val discountText = getString(R.string.OrderPdfTitleDescDiscount, amountFormatted)

        val boldAmount = discountText.boldText(amountFormatted)
        // Null size and typeface keep the 14px regular settings left on textPaint by the previous
        // call.
        cursorY = drawText(boldAmount, null, 0f, cursorY + 4, null)

        cursorY = drawText(getString(R.string.OrderPdfGis), 16f, 0f, cursorY + GAP, boldTypeface)
        val fineDate = fineInfo.getFineDate(applicationContext)
        val decreeDate = fineInfo.getDecreeDate(applicationContext)
        val ststr = getString(R.string.OrderPdfSts, fineInfo.docInfo.number, fineDate, decreeDate)
        // Only the first match of each date is bolded, so the same text appearing earlier in the
        // string could be bolded instead of the intended place.
        val spannableStsStr = ststr.boldText(fineInfo.docInfo.number)
            .boldFirstOccurrence(fineDate).boldFirstOccurrence(decreeDate)
        cursorY = drawText(spannableStsStr, 14f, 0f, cursorY + GAP, regularTypeface)
        cursorY = drawText(getString(R.string.OrderPdfPhoto), null, 0f, cursorY + 10, boldTypeface)
        // Moves the origin under the photo heading; the separator and the photos are placed
        // relative to this point.
        canvas.translate(0f, cursorY + 4)

        drawSeparator(0f)
        // Photos are drawn at y 0 from here, 14 px below the separator.
        canvas.translate(0f, 14f)

        // Загрузка файлов из кэша и отрисовка на канвас
        val cache = CacheFileHelper.getInstance(applicationContext)
        // With no cache or no files for the decree, the page goes straight to the bottom section
        // without photos.
        if (cache != null) {
            val imagePaint = Paint()
            val fileNames: Array<String>? = cache.getFileNames(fineInfo.decreeID)
            if (fileNames == null || fileNames.isEmpty()) {
                drawBottomSection()
            } else {
                var imageFile: File? = null
                var file2: File? = null
                // Keeps the largest file in imageFile and a second one in file2. For sizes 5, 3,
                // 8: imageFile is 5, then 3 becomes file2, then 8 replaces imageFile while file2
                // stays 3. For sizes 3, 5, the old 3 moves into file2 when 5 arrives. Equal sizes
                // fall to the file2 branch.
                for (fileName in fileNames) {
                    if (imageFile == null) {
                        imageFile = cache.getFile(fileName)
                    } else {
                        // Names for which getFile returns null are skipped.
                        val file: File = cache.getFile(fileName) ?: continue
                        if (file.length() > imageFile.length()) {
                            if (file2 == null) {
                                file2 = imageFile
                            }
                            imageFile = file
                        } else if (file2 == null || file.length() < file2.length()) {
                            file2 = file
                        }
                    }
                }
                if (imageFile != null) {
                    // The first photo is requested at 186×186 and drawn at the left edge; the
                    // second starts 24 px to the right of its actual width.
                    Glide.with(applicationContext).asBitmap().load(imageFile).listener(object :
                        GlideRequestListener<Bitmap> {
                        override fun onResourceReady(bitmap: Bitmap, model: Any, target: GlideTarget<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            imageHeight = bitmap.height
                            canvas.drawBitmap(bitmap, 0f, 0f, imagePaint)
                            val firstImageWidth = bitmap.width
                            val secondImagePosition = firstImageWidth.toFloat() + 24f
                            loadImageAt(file2, imagePaint, secondImagePosition)
                            return false
                        }

                        // If the first photo fails, the second is loaded at x 0 in its place.
                        override fun onLoadFailed(glideException: GlideException?, model: Any?, target: GlideTarget<Bitmap>, isFirstResource: Boolean): Boolean {
                            loadImage(file2, imagePaint); return false
                        }
                    }).submit(186, 186)
                } else {
                    // imageFile can still be null here if every getFile call returned null while
                    // file2 was never set.
                    loadImage(file2, imagePaint)
                }
            }
        } else {
            drawBottomSection()
        }

        findViewById<View>(R.id.layoutShare).setOnClickListener { view -> shareImage(view) }
        findViewById<View>(R.id.layoutSaveImage).setOnClickListener { view -> saveImage(view) }

        ivOrderPdf.setImageBitmap(pageBitmap)
    }

    /**
     * Draws in the current translated coordinates, from x 0 to 744 at height y.
     */
    fun drawSeparator(y: Float) {
        canvas.drawLine(0f, y, 744f, y + 1, textPaint)
    }

    /**
     * Left-aligned and keeps the offset, so the origin stays at the top of the drawn block.
     */
    fun drawText(text: CharSequence?, textSize: Float?, x: Float, y: Float, typeface: Typeface?): Float =
        drawTextAligned(text, textSize, x, y, typeface, false)

    fun drawTextAligned(text: CharSequence?, textSize: Float?, x: Float, y: Float, typeface: Typeface?, centered: Boolean): Float =
        drawTextLayout(text, textSize, x, y, typeface, centered, true)

    // Канвас сдвигается к точке вывода; при keepOffset сдвиг не отменяется
    fun drawTextLayout(text: CharSequence?, textSize: Float?, x: Float, y: Float, typeface: Typeface?, centered: Boolean, keepOffset: Boolean): Float {
        // A null size or typeface leaves the paint's previous value in place, so settings carry
        // over to later calls.
        if (textSize != null) {
            textPaint.textSize = textSize
        }
        if (typeface != null) {
            textPaint.typeface = typeface
        }
        val centerOffset: Float
        if (centered) {
            textPaint.textAlign = Paint.Align.CENTER
            // canvas.width / 2 is integer division: 792 / 2 = 396, minus 24 gives an offset of
            // 372.
            centerOffset = canvas.width / 2 - 24f
        } else {
            textPaint.textAlign = Paint.Align.LEFT
            centerOffset = 0f
        }
        canvas.translate(x + centerOffset, y)
        // Text wraps at 744 px, the same width as the separators and the box.
        val layout = text.createStaticLayout(textPaint, 744, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        layout.draw(canvas)
        // Centered calls undo only the centering shift, so x and y stay applied. Calls with
        // keepOffset false undo both x and y. Any other call leaves the origin at x, y.
        if (centered) {
            canvas.translate(-1 * centerOffset, 0f)
        } else if (!keepOffset) {
            canvas.translate(-1 * x, -1 * y)
        }
        // The caller adds its gap to this height to get the y of the next block.
        return layout.height.toFloat()
    }

    /**
     * Every branch ends in exactly one drawBottomSection call, so the page is finished whether the
     * photo loads, fails or is missing.
     */
    private fun loadImageAt(imageFile: File?, imagePaint: Paint, position: Float) {
        if (imageFile != null) {
            Glide.with(applicationContext).asBitmap().load(imageFile).listener(object :
                GlideRequestListener<Bitmap> {
                override fun onResourceReady(bitmap: Bitmap, model: Any, target: GlideTarget<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    // The photo is drawn only if it fits within the 792 px page with a 16 px
                    // margin. For example, a first photo 186 wide gives a position of 210, and a
                    // second photo 140 wide reaches 366, so it is drawn.
                    if (position + bitmap.width + 16 < 792f) {
                        canvas.drawBitmap(bitmap, position, 0f, imagePaint)
                        // imageHeight keeps the taller of the two photos so the bottom section
                        // clears both.
                        if (imageHeight < bitmap.height) imageHeight = bitmap.height
                    }
                    drawBottomSection()
                    return false
                }

                override fun onLoadFailed(glideException: GlideException?, model: Any?, target: GlideTarget<Bitmap>, isFirstResource: Boolean): Boolean {
                    drawBottomSection(); return false
                }
            }).submit(140, 80)
        } else {
            drawBottomSection()
        }
    }

    private fun loadImage(imageFile: File?, imagePaint: Paint) = loadImageAt(imageFile, imagePaint, 0f)

    private fun drawBottomSection() {
        // Начальное позиционирование
        cursorY = imageHeight + 14f
        // Measured from the photo origin: the separator sits 14 px below the tallest photo, or at
        // 14 when no photo was drawn.
        drawSeparator(cursorY)

        // Номер
        val number = fineInfo.docInfo.carId + fineInfo.docInfo.regionId
        // The registration number is the car id and region id joined without a separator, and it
        // is bolded inside the formatted line.
        val from = getString(R.string.OrderPdfRegNumber, number)
        cursorY = drawText(from.boldText(number), 20f, 0f, cursorY + 10f, regularTypeface)

        cursorY = drawText(getString(R.string.OrderPdfAttention), 14f, 0f, cursorY + 14f, null)

        // Линия
        drawSeparator(cursorY + 16f)

        // Квадратик
        canvas.translate(0f, cursorY + 24)

        // The payment box, its divider and the table lines are drawn with a 2 px black stroke.
        val quadPaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(this@ActivityOrderPdf, android.R.color.black)
            strokeWidth = 2f
            style = Paint.Style.STROKE
        }

        // The box runs from x −1 to 744 and is 154 px tall. quadEndY is reused as the x of the
        // vertical divider, which makes a 154 px square cell for the QR code.
        val quadStartX = -1; val quadStartY = 0; val quadEndX = 744; val quadEndY = 154
        canvas.drawRect(quadStartX.toFloat(), quadStartY.toFloat(), quadEndX.toFloat(), quadEndY.toFloat(), quadPaint)
        canvas.drawLine(quadEndY.toFloat(), quadStartY.toFloat(), quadEndY.toFloat(), quadEndY.toFloat(), quadPaint)

        // qr-code
        val qrPay: String = intent.getStringExtra("extra_pay_link")!!
        // The 144 px QR code drawn at y 6 leaves a 5 px margin at the bottom of the 154 px cell.
        canvas.drawBitmap(ImageUtils.createQrBitmap((qrPay), 144), 0f, 6f, Paint())

        // Квадратик - информация о платеже
        val margin = 154 + 16
        // margin is 154 + 16 = 170. Because the offset is kept, the origin stays 170 px to the
        // right, so the following box lines use x 0 until the translate that takes it back.
        cursorY = drawText(getString(R.string.OrderPdfReceiver, fineInfo.division), 11f, margin.toFloat(), 6f, regularTypeface)

        val payer: String = fineInfo.payer
        val payerFormat = getString(R.string.OrderPdfPayer, payer)
        cursorY = drawText(payerFormat.boldText(payer), null, quadStartY.toFloat(), cursorY + 1f, null)

        val decreeDate2 = fineInfo.getDecreeDate(applicationContext)
        val orderFormat = getString(R.string.OrderPdfOrderInfo, fineInfo.decreeID, decreeDate2, fineInfo.decreeID)
        val finalOrderString = orderFormat.boldText(fineInfo.decreeID).boldFirstOccurrence(decreeDate2).boldOccurrence(fineInfo.decreeID, lastOne = true)
        cursorY = drawText(finalOrderString, null, quadStartY.toFloat(), cursorY + 1f, null)

        // Moves the origin under the decree lines, to the top of the table.
        canvas.translate(0f, cursorY + 8)

        // Таблица
        val paymentWidth = 560f / 3
        // The 560 px table is split into three columns of about 186.67 px, so the sum column
        // starts at about 373.33.
        val sumColumnX = paymentWidth * 2
        val secondRowY = 2 * 16f

        // Table cells pass keepOffset false, so the origin returns after each cell and all of them
        // share the table-top origin.
        drawTextLayout(getString(R.string.OrderPdfTablePaymentType), 11f, 8f, quadStartY.toFloat(), regularTypeface, centered = false, keepOffset = false)
        drawTextLayout(getString(R.string.OrderPdfTableDate), null, paymentWidth + 8, quadStartY.toFloat(), null, centered = false, keepOffset = false)
        drawTextLayout(getString(R.string.OrderPdfTableSumma), null, sumColumnX + 8f, quadStartY.toFloat(), null, centered = false, keepOffset = false)

        drawTextLayout(getString(R.string.OrderPdfTablePDDFine), null, 8f, 16f, null, centered = false, keepOffset = false)
        drawTextLayout(getString(R.string.common_all), null, sumColumnX - 40, secondRowY, null, centered = false, keepOffset = false)

        // The outer frame is 48 px tall, with row lines at 16 and 32.
        canvas.drawRect(quadStartY.toFloat(), quadStartY.toFloat(), 560f, 48.0f, quadPaint)

        canvas.drawLine(0.0f, 16f, 560f, 16f, quadPaint)
        canvas.drawLine(0.0f, secondRowY, 560f, secondRowY, quadPaint)
        canvas.drawLine(paymentWidth, 0f, paymentWidth + 1, secondRowY, quadPaint)
        canvas.drawLine(sumColumnX, 0f, sumColumnX + 1, 54f - 6, quadPaint)

        // Оплатившему
        cursorY = 4 + 54f
        // This keeps its offset, so the origin moves 58 px below the table top, and the barcode
        // and its digits are placed relative to that point.
        drawText(getString(R.string.OrderPdfTablePayer), null, quadStartY.toFloat(), cursorY, null)

        // The 110×16 barcode sits at x 400; the decree number is printed under it at x 418, y 16.
        canvas.drawBitmap(ImageUtils.createBarcodeBitmap(fineInfo.decreeID, 110, 16), 400f, 0f, Paint())

        drawTextLayout(fineInfo.decreeID, 10f, 418f, 16f, null, centered = false, keepOffset = false)

        cursorY = 38f
        // Takes back the 170 px shift made by the receiver line, returning to the left margin.
        canvas.translate(-1 * 170f, 0f)
        cursorY = drawText(getString(R.string.OrderPdfGibdd), 14f, quadStartY.toFloat(), cursorY, regularTypeface)
        drawSeparator(cursorY + 12f)

        // KoAP Russia
        cursorY = drawTextAligned(getString(R.string.OrderPdfKoAP), 11f, 0f, cursorY + 20f, boldTypeface, true)

        cursorY = drawText(getString(R.string.OrderPdf302Title), null, 0f, cursorY + 1f, null)

        cursorY = drawText(getString(R.string.OrderPdf302Desc), null, 0f, cursorY + 1f, regularTypeface)

        cursorY = drawText(getString(R.string.OrderPdf303Title), null, 0f, cursorY + 1f, boldTypeface)

        cursorY = drawText(getString(R.string.OrderPdf303Desc), null, 0f, cursorY + 1f, regularTypeface)

        cursorY = drawText(getString(R.string.OrderPdf322Title), null, 0f, cursorY + 1f, boldTypeface)

        cursorY = drawText(getString(R.string.OrderPdf322Desc), null, 0f, cursorY + 1f, regularTypeface)

        cursorY = drawText(getString(R.string.OrderPdf2025Title), null, 0f, cursorY + 1f, boldTypeface)

        cursorY = drawText(getString(R.string.OrderPdf2025Desc), null, 0f, cursorY + 1f, null)

        // drawBottomSection can be reached from a Glide listener, so the view update is posted to
        // the UI thread.
        runOnUiThread { showPreview(this@ActivityOrderPdf) }
    }

    private fun saveImage(layoutSaveImage: View) {
        AnalyticsHelper.reportDecreeSave()
        // Saves the bitmap currently shown in the ImageView, which showPreview set to pageBitmap.
        val drawable: Drawable = ivOrderPdf.drawable
        pendingBitmap = drawable.toBitmap()
        // The file name gets the current time in milliseconds; the callback in onPreCreate writes
        // pendingBitmap once a location is chosen.
        ImageUtils.launchCreateDocument("postanovlenie_${System.currentTimeMillis()}", resultLauncherChoosePhoto, "application/pdf")
    }

    private fun shareImage(imageLayout: View) {
        AnalyticsHelper.reportDecreeShare()
        val bitmap = ivOrderPdf.drawable.toBitmap()
        lifecycleScope.launch {
            // The cache write runs on the background dispatcher; a null result leads to the error
            // toast below.
            val file = withContext(AppDispatchers.background()) {
                ImageUtils.saveBitmapToCache(applicationContext, "postanovlenie.pdf", bitmap, true)
            }
            if (file != null) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                // The cache file is exposed through a FileProvider content URI so the receiving
                // app can read it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(applicationContext, "org.fenromex.provider", file))
                ActivityLauncher.openChooser(this@ActivityOrderPdf, Intent.createChooser(shareIntent, getString(R.string.share) + ":"))
            } else {
                IntentExtrasReader.showToast(this@ActivityOrderPdf, R.string.MistakeShowImage)
            }
        }
    }

    companion object {
        @JvmStatic
        private fun showPreview(activity: ActivityOrderPdf) {
            // Shows the finished page and fades the layout in; the bitmap is set again because
            // drawing went on after onCreate first displayed it.
            with(activity) {
                ivOrderPdf.setImageBitmap(pageBitmap)
                mainPdfLayout.visibility = View.VISIBLE
                mainPdfLayout.animation = AnimationUtils.loadAnimation(this, R.anim.alpha_animation_enter)
            }
        }
    }
}
