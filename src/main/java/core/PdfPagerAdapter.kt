/*
 * Creates one full-size ImageView per page and fills it on bind from the activity, so pages are
 * rendered only as ViewPager2 binds them.
 */
package core

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.fenromex.ui.activity.fines.ActivityShowPdf

/**
 * Pages of a PDF for a ViewPager2, each rendered by [ActivityShowPdf.renderPage] when it is bound.
 * In the old mode (no PDF file) the pages stay empty.
 */
class PdfPagerAdapter(
    private val activity: ActivityShowPdf,
    private val pageCount: Int,
    private val old: Boolean
) : RecyclerView.Adapter<PdfPagerAdapter.PageHolder>() {

    class PageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /** The number of pages shown. */
    val count: Int
        get() = pageCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // FIT_CENTER scales the whole page into the view without cropping.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.adjustViewBounds = true
        return PageHolder(imageView)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        if (old) {
            // Clearing matters because holders are recycled. Without it, a reused view would keep
            // an earlier page's image.
            holder.imageView.setImageDrawable(null)
        } else {
            // Rendering happens on every bind, including rebinds of a recycled holder, so
            // scrolling back to a page renders it again.
            holder.imageView.setImageBitmap(activity.renderPage(position))
        }
    }

    override fun getItemCount(): Int = pageCount
}
