/*
 * Shows a fine's photos as thumbnails with one of them selected. A tap inside the adapter changes
 * the selection and also calls the listener, so the other view can follow. A call to
 * selectPosition from outside only moves the highlight and does not call the listener. Decoded
 * thumbnails are kept per position in thumbs.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.fenromex.R
import java.io.File

/**
 * The strip of small photos under the photo pager: the selected one is shown fully opaque, and a
 * tap on a photo tells the listener its position.
 */
class PhotoThumbAdapter(
    private val context: Context,
    private val listener: PhotoPositionListener,
    private val filePaths: List<String>
) : RecyclerView.Adapter<PhotoThumbAdapter.ThumbHolder>() {

    interface PhotoPositionListener {
        fun onPhotoPositionChanged(position: Int)
    }

    class ThumbHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.ivFinesPhoto)
    }

    private var selectedPosition = 0
    private val thumbs = HashMap<Int, Bitmap?>()

    /**
     * Both the old and new positions are rebound, so the old one fades to 0.5 alpha and the new
     * one becomes opaque.
     */
    fun selectPosition(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbHolder =
        ThumbHolder(LayoutInflater.from(context).inflate(R.layout.image_item, parent, false))

    override fun onBindViewHolder(holder: ThumbHolder, position: Int) {
        // getOrPut treats a stored null as absent, so a missing or unreadable file is decoded
        // again on every bind, while a decoded bitmap is reused.
        val bitmap = thumbs.getOrPut(position) { decode(filePaths[position]) }
        holder.imageView.setImageBitmap(bitmap)
        holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        holder.itemView.alpha = if (position == selectedPosition) 1f else 0.5f
        // The position is read at click time from bindingAdapterPosition, because the holder may
        // have moved or been recycled since binding. NO_POSITION means it is no longer bound, so
        // the tap is dropped.
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                selectPosition(pos)
                listener.onPhotoPositionChanged(pos)
            }
        }
    }

    override fun getItemCount(): Int = filePaths.size

    private fun decode(path: String): Bitmap? {
        val file = File(path)
        if (!file.exists()) return null
        // The bound is eight times the 16dp padding dimension on each side. For example, at
        // density 3 that dimension is 48 px, which gives at most 384 px.
        val size = context.resources.getDimensionPixelSize(R.dimen.Common_Padding_16dp) * 8
        return try {
            BitmapUtils.decodeScaled(file.readBytes(), size, size)
        } catch (e: Exception) {
            null
        }
    }
}
