/*
 * Shows a PDF as swipeable pages in a ViewPager2, with left and right arrows and a page counter.
 * onCreate reads the file path and page count from the intent, opens a PdfRenderer when the file
 * exists, and passes the count to PdfPagerAdapter. The page-change callback keeps the arrows and
 * the counter in step with the shown page, and renderPage draws one page into a bitmap on request.
 */
package org.fenromex.ui.activity.fines

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import app.core.ArticleStorage as AnalyticsHelper
import core.PdfPagerAdapter
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity
import java.io.File

class ActivityShowPdf : AnimationActivity() {
    lateinit var vpPhoto: ViewPager2
    lateinit var pdfAdapter: PdfPagerAdapter
    /**
     * Comes from the "page" extra rather than from the renderer, and is forced to 1 when the file
     * is missing.
     */
    var pageCount = 0
        private set
    lateinit var tvPhotoNumber: TextView
    lateinit var ivLeft: View
    lateinit var ivRight: View
    private var pdfRenderer: PdfRenderer? = null
    /**
     * The one page the renderer currently has open; renderPage closes it before opening the next.
     */
    private var currentPage: PdfRenderer.Page? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!restored) {
            AnalyticsHelper.reportPdfOpened()
        }

        setContentView(R.layout.activity_show_pdf)
        enterTransition = 6

        val toolbar = findViewById<Toolbar>(R.id.my_awesome_toolbar)
        tvPhotoNumber = findViewById(R.id.tvPhotoNumber)
        ivLeft = findViewById(R.id.ivLeft)
        ivRight = findViewById(R.id.ivRight)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        vpPhoto = findViewById(R.id.vpPhoto)

        pageCount = intent.getIntExtra("page", 0)
        var old = false
        val path = intent.getStringExtra("file_name")!!
        val pdf = File(path)
        if (pdf.exists()) {
            val fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY)
            pdfRenderer = PdfRenderer(fd)
        } else {
            // Flags the missing-file case to the adapter, which then gets a single page.
            old = true
            pageCount = 1
        }
        // With fewer than two pages there is nowhere to step to, so both arrows start hidden.
        if (pageCount < 2) {
            ivLeft.visibility = View.GONE
            ivRight.visibility = View.GONE
        }

        pdfAdapter = PdfPagerAdapter(this, pageCount, old)
        vpPhoto.adapter = pdfAdapter
        vpPhoto.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tvPhotoNumber.text = getString(R.string.PhotoSubTitle, position + 1, pdfAdapter.count)

                // With 3 pages, position 0 hides left and shows right, position 2 does the
                // reverse, and position 1 shows both; with 1 page the right arrow stays hidden
                // from the earlier check.
                if (position == 0) {
                    ivLeft.visibility = View.GONE
                    if (pageCount > 1)
                        ivRight.visibility = View.VISIBLE
                } else if (position == pageCount - 1) {
                    if (pageCount > 1)
                        ivLeft.visibility = View.VISIBLE
                    ivRight.visibility = View.GONE
                } else {
                    ivLeft.visibility = View.VISIBLE
                    ivRight.visibility = View.VISIBLE
                }
            }
        })

        ivLeft.setOnClickListener { prevPage(it) }
        ivRight.setOnClickListener { nextPage(it) }
    }

    private fun prevPage(v: View) {
        vpPhoto.currentItem = vpPhoto.currentItem - 1
    }

    private fun nextPage(v: View) {
        vpPhoto.currentItem = vpPhoto.currentItem + 1
    }

    fun renderPage(pageIndex: Int): Bitmap {
        // PdfRenderer allows only one open page at a time, so the previous page must be closed
        // first.
        currentPage?.close()
        val page = pdfRenderer!!.openPage(pageIndex)
        currentPage = page
        val width = resources.getDimensionPixelOffset(R.dimen.Receipt_width)
        // Keeps the page aspect ratio at the fixed width: for example, 600 px width on a 612 x 792
        // page gives 600 * 1.294 = 776 px after truncation.
        val height = (width * (page.height.toDouble() / page.width)).toInt()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

        return bitmap
    }
}
