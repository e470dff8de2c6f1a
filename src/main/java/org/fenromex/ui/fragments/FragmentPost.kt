/*
 * Builds one story post from the Post parcelable in its arguments, and registers itself with the
 * parent FragmentStories each time it resumes. newInstance puts the post into the arguments. The
 * lazy post property reads it back on first use in onCreateView, and the views are filled from it
 * once. Blank fields leave their views hidden or at their defaults.
 */
package org.fenromex.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.BrowserLauncher
import app.core.IntentExtrasReader
import app.core.TextHelper
import app.core.parseColorOrWhite
import app.core.parseSecondaryColor
import com.bumptech.glide.Glide
import org.fenromex.R
import org.fenromex.data.items.story.Post

/**
 * One post of a story inside FragmentStories: its background (picture or colour), title, text
 * and the button that opens the post's link. The page on screen registers itself with its story.
 */
class FragmentPost : Fragment() {

    private val post: Post by lazy {
        // Throws if the arguments lack a "post" parcelable; newInstance always sets it.
        IntentExtrasReader.getParcelableCompat(requireArguments(), "post", Post::class.java)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_post, container, false)
        val background = view.findViewById<ImageView>(R.id.ivPostBackground)
        // The colour goes on the view's background and the Glide image into its content, so the
        // image draws over the colour, which shows while the image loads or where the image is
        // transparent.
        if (!TextHelper.isBlank(post.background_color)) {
            background.setBackgroundColor(requireContext().parseSecondaryColor(post.background_color))
        }
        if (!TextHelper.isBlank(post.background_image)) {
            // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the
            // fragment is destroyed.
            Glide.with(this).load(post.background_image).into(background)
        }
        // The title and the text share this one colour.
        val textColor = post.text_color.parseColorOrWhite()
        bindText(view.findViewById(R.id.tvPostTitle), post.title, textColor)
        bindText(view.findViewById(R.id.tvPostText), post.text, textColor)
        val button = view.findViewById<Button>(R.id.btnPost)
        // The button needs both a label and a link; otherwise it keeps whatever visibility the
        // layout gives it.
        if (!TextHelper.isBlank(post.button_text) && !TextHelper.isBlank(post.button_link)) {
            button.visibility = View.VISIBLE
            button.text = post.button_text
            button.setOnClickListener { BrowserLauncher.open(requireActivity(), post.button_link) }
        }
        return view
    }

    private fun bindText(view: TextView, text: String?, color: Int) {
        // GONE rather than empty text, so a missing title or body takes no room.
        if (TextHelper.isBlank(text)) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.setTextColor(color)
        }
    }

    override fun onResume() {
        super.onResume()
        // ViewPager2 resumes only the page on screen, so this is the story's current page.
        (parentFragment as? FragmentStories)?.setCurrentPage(this)
    }

    /**
     * Keeps the post on screen while the user holds it. A post has no media of its own to stop:
     * the host pauses the story's progress on the same press.
     */
    fun holdPlayback() {
        // Sets the pressed state on the root view; before onCreateView or after the view is
        // destroyed, view is null and nothing happens.
        view?.isPressed = true
    }

    companion object {
        fun newInstance(post: Post): FragmentPost {
            val fragment = FragmentPost()
            val args = Bundle()
            // Stored under the same "post" key the lazy property reads; arguments are kept across
            // recreation, so a restored page gets its post back.
            args.putParcelable("post", post)
            fragment.arguments = args
            return fragment
        }
    }
}
