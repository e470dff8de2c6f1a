/*
 * Backs a ViewPager2 of full-size photos, turning each path into a PhotoItem. onBindViewHolder
 * decodes an item's file the first time its page is bound and keeps the bitmap on the item, so
 * scrolling back reuses it. Decoding is bounded by ImageUtils' maximum height and width for the
 * activity. A missing, empty or unreadable file leaves the page blank, and because the bitmap
 * stays null, decoding is tried again on the next bind. itemAt lets the screen get the item shown
 * now.
 */
package app.core

import android.app.Activity
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.io.File

/**
 * Full-size photos of a fine for a ViewPager2, one page per file path. A page's picture is decoded
 * (within the screen size) when the page is first bound.
 */
class PhotoPagerAdapter(
    private val activity: Activity,
    photoPaths: List<String>
) : RecyclerView.Adapter<PhotoPagerAdapter.PageHolder>() {

    /** One page: the photo's file and, once decoded, its picture. */
    class PhotoItem(val filePath: String?) {
        var bitmap: Bitmap? = null
    }

    class PageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /**
     * map builds a new list once at construction, so later changes to the caller's list are not
     * seen.
     */
    private val items = photoPaths.map { PhotoItem(it) }

    /** The item of the page the pager shows now; null when there is none. */
    fun itemAt(pager: ViewPager2): PhotoItem? = items.getOrNull(pager.currentItem)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // FIT_CENTER keeps the whole photo visible, with its aspect ratio, inside the full-size
        // page.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return PageHolder(imageView)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val item = items[position]
        if (item.bitmap == null) {
            item.bitmap = decode(item.filePath)
        }
        holder.imageView.setImageBitmap(item.bitmap)
    }

    override fun getItemCount(): Int = items.size

    private fun decode(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        if (!file.exists()) return null
        return try {
            // readBytes loads the whole file before decodeScaled. Any Exception from reading or
            // decoding gives null, i.e. a blank page.
            BitmapUtils.decodeScaled(file.readBytes(), ImageUtils.maxHeight(activity), ImageUtils.maxWidth(activity))
        } catch (e: Exception) {
            null
        }
    }
}
