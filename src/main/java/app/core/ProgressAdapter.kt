/*
 * Draws one progress bar per post in a row and animates the bar of the current post. The stored
 * position splits the bars into full ones before it and empty ones after it. Binding the current
 * bar while isActive is true starts a fade and a linear fill. setPosition and refresh cancel any
 * running fill before notifyDataSetChanged rebinds every bar, so at most one fill runs at a time.
 */
package app.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import org.fenromex.R
import org.fenromex.data.items.story.Post

/**
 * The row of progress bars over a story, one per post: the posts before [position] are full,
 * the later ones empty. While the story is active the bar of the current post fills in
 * [POST_DURATION_MS]; when it is full the listener is told (onBecomeVisible).
 */
class ProgressAdapter(
    private val context: Context,
    private val listener: StoryPageListener,
    private val posts: List<Post>,
    private var position: Int
) : RecyclerView.Adapter<ProgressAdapter.ProgressHolder>() {

    /** Only the story on screen fills its bar. */
    var isActive = false

    /** Fades the current bar in. */
    var animator: Animator? = null

    /** Fills the current bar. */
    var valueAnimator: ValueAnimator? = null

    class ProgressHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progress: ProgressBar = view.findViewById(R.id.pbStoryProgress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_story_progress, parent, false)
        // The bars share the row's width equally; before the row is laid out the screen width
        // stands in for it.
        val rowWidth = if (parent.width > 0) parent.width else context.resources.displayMetrics.widthPixels
        // With no posts the inflated width is kept; otherwise the row is split by integer
        // division, e.g. a 1080 px row and 4 posts give 270 px bars, and any remainder pixels stay
        // unused.
        if (posts.isNotEmpty()) {
            view.layoutParams.width = rowWidth / posts.size
        }
        return ProgressHolder(view)
    }

    override fun getItemCount(): Int = posts.size

    override fun onBindViewHolder(holder: ProgressHolder, position: Int) {
        holder.progress.max = MAX
        when {
            position < this.position -> holder.progress.progress = MAX
            position > this.position -> holder.progress.progress = 0
            else -> {
                // The current bar always restarts from zero on a rebind, so a refresh restarts the
                // post's full duration rather than resuming it.
                holder.progress.progress = 0
                if (isActive) startProgress(holder.progress)
            }
        }
    }

    /** Makes [position] the current post and redraws the bars. */
    fun setPosition(position: Int) {
        this.position = position
        refresh()
    }

    /** Stops the running fill and redraws the bars. */
    fun refresh() {
        cancelAnimations()
        notifyDataSetChanged()
    }

    private fun cancelAnimations() {
        // Listeners are removed before cancel so the cancelled fill never reaches onAnimationEnd
        // and never reports a finished post.
        valueAnimator?.removeAllListeners()
        valueAnimator?.cancel()
        valueAnimator = null
        animator?.cancel()
        animator = null
    }

    private fun startProgress(bar: ProgressBar) {
        // Cancelling first keeps only one fill alive, even when the current bar is bound twice.
        cancelAnimations()
        val fade = ObjectAnimator.ofFloat(bar, View.ALPHA, 0.5f, 1f)
        fade.duration = FADE_MS
        fade.start()
        animator = fade

        // Counts from 0 to MAX linearly over POST_DURATION_MS: at 3000 ms of 6000 the bar shows
        // 500 of 1000.
        val fill = ValueAnimator.ofInt(0, MAX)
        fill.duration = POST_DURATION_MS
        fill.interpolator = LinearInterpolator()
        fill.addUpdateListener { bar.progress = it.animatedValue as Int }
        fill.addListener(object : AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd right after onAnimationCancel, so this flag keeps
            // a cancel that still reaches this listener from counting as completion.
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) listener.onBecomeVisible()
            }
        })
        fill.start()
        valueAnimator = fill
    }

    companion object {
        /**
         * The fill's resolution: 1000 steps over 6000 ms is one step per 6 ms.
         */
        private const val MAX = 1000
        private const val FADE_MS = 200L
        const val POST_DURATION_MS = 6000L
    }
}
