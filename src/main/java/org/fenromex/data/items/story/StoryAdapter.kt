/*
 * RecyclerView adapter showing story cards, each with optional text, background color, background
 * image and a border marking unseen stories. replaceStories diffs the new list against the current
 * one and dispatches only the changes. bindStory fills a card and sets a click handler that opens
 * ActivityStories with the whole list, the clicked position and the card's window location for a
 * scale-up animation. After opening an unseen story it records the look in StoryHelper and rebinds
 * that card so its border disappears.
 */
package org.fenromex.data.items.story

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.ResourceUtils
import app.core.StoryDiffCallback
import app.core.isBlank
import app.core.parseColorOrWhite
import app.core.parseSecondaryColor
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import org.fenromex.R
import org.fenromex.ui.activity.ActivityStories
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.utils.rest.StoryHelper

class StoryAdapter(val activity: AnimationActivity) : RecyclerView.Adapter<org.fenromex.data.items.story.StoryAdapter.ViewHolder>() {

    @SuppressLint("NotifyDataSetChanged")
    fun replaceStories(newStories: List<Story>) {
        applyDiffUpdate(newStories)
    }

    /**
     * The diff has to be computed while stories still holds the old contents; it is dispatched
     * only after the list is refilled, so getItemCount already reports the new size when
     * RecyclerView applies the updates.
     */
    private fun applyDiffUpdate(newStories: List<Story>) {
        val result = DiffUtil.calculateDiff(StoryDiffCallback(stories, newStories))
        stories.clear()
        stories.addAll(newStories)
        result.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = stories.size

    /**
     * Backing list, refilled in place by applyDiffUpdate and passed whole in the click Intent as
     * story_list.
     */
    val stories = ArrayList<Story>()

    /**
     * StoryHelper is fetched on first use, from the application context.
     */
    private val storyHelperLazy = lazy {
        StoryHelper.getInstance(activity.applicationContext)
    }

    private val storyHelper: StoryHelper by storyHelperLazy

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView as MaterialCardView
        val imageView: ImageView = itemView.findViewById(R.id.ivHistory)
        val textView: TextView = itemView.findViewById(R.id.tvHistory)
        val loadingView: View = itemView.findViewById(R.id.pbLoadingStory)

        /**
         * Computed anew on each read: the card's top-left in window coordinates, x at index 0 and
         * y at index 1.
         */
        val location: IntArray
            get() {
                val intArray = intArrayOf(0, 0)
                cardView.getLocationInWindow(intArray)
                return intArray
            }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): org.fenromex.data.items.story.StoryAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_story, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: org.fenromex.data.items.story.StoryAdapter.ViewHolder,
        position: Int
    ) {
        bindStory(holder, position)
    }

    private fun bindStory(holder: org.fenromex.data.items.story.StoryAdapter.ViewHolder, position: Int) {

        val curStory = stories[position]
        val context = holder.cardView.context
        val text = curStory.text
        // Blank text hides the label; otherwise the text and its color from text_color are set.
        if (isBlank(text)) {
            holder.textView.visibility = View.GONE
        } else {
            holder.textView.text = text
            holder.textView.visibility = View.VISIBLE
            holder.textView.setTextColor(curStory.text_color.parseColorOrWhite())
        }
        val backgroundColor = curStory.background_color
        // Holders are reused, so the blank case must clear the background or a recycled card keeps
        // the previous story's color.
        if (!isBlank(backgroundColor)) {
            applyBackgroundColor(context, holder.imageView, backgroundColor)
        } else {
            holder.imageView.background = null
        }
        // The loading view is hidden by ImageLoadListener when this request succeeds or fails.
        if (!isBlank(curStory.background_image)) {
            Glide.with(context).load(curStory.background_image).addListener(
                ImageLoadListener(holder)
            ).apply(
                RequestOptions.centerCropTransform()
            )
                .into(holder.imageView)
        } else {
            // With no image, any pending request on this view is cancelled and the old drawable
            // dropped so a recycled card doesn't show another story's image; the spinner is hidden
            // here because no listener will run.
            Glide.with(context).clear(holder.imageView)
            holder.imageView.setImageDrawable(null)
            holder.loadingView.visibility = View.GONE
        }
        // Unseen stories get a Common_Padding_1dp_Final stroke as a marker; seen ones get none.
        val looked = storyHelper.isLooked(curStory.id)
        if (looked) {
            holder.cardView.strokeWidth = 0
        } else {
            holder.cardView.strokeWidth =
                ResourceUtils.getDimenPxSize(context, R.dimen.Common_Padding_1dp_Final)
        }

        // looked is captured at bind time and the position is read at click time. notifyItemChanged
        // rebinds the item, which refreshes looked.
        holder.cardView.setOnClickListener { v: View ->
            val clickPos = holder.adapterPosition
            // adapterPosition is NO_POSITION when the item has been removed or not yet laid out;
            // such clicks are ignored.
            if (clickPos == RecyclerView.NO_POSITION) return@setOnClickListener
            activity.exitTransition = 7
            val intent = Intent(v.context, ActivityStories::class.java)
            intent.putExtra("story_list",stories)
            intent.putExtra("story_pos", clickPos)
            val location = holder.location
            val posY = location[1]
            // pos_y is the card's window y plus Common_Padding_8dp in pixels, pos_x its window x
            // plus quarterCommonPadding; for a card at (40, 300) both extras are those numbers
            // plus the offsets.
            intent.putExtra(
                "pos_y",
                posY + ResourceUtils.getDimenPxSize(context, R.dimen.Common_Padding_8dp)
            )
            intent.putExtra(
                "pos_x", location[0] + ActivityStories.quarterCommonPadding(
                    context
                )
            )
            intent.putExtra("scale_anim", true)
            // A zero-size start rectangle at offset 0,0 makes the new activity scale up from the
            // card's top-left corner.
            val from = ActivityOptionsCompat.makeScaleUpAnimation(
                holder.cardView, 0, 0, 0, 0
            )
            v.context.startActivity(intent, from.toBundle())

            // The look is recorded only after the launch; the rebind redraws the card without the
            // stroke.
            if (!looked) {
                storyHelper.addLook(curStory.id)
                notifyItemChanged(clickPos)
            }

        }
    }

    private fun applyBackgroundColor(context: Context, imageView: ImageView, nameColor: String?) {
        imageView.setBackgroundColor(context.parseSecondaryColor(nameColor))
    }

}
