/*
 * ViewPager2 asks createFragment for a page only when it needs one, and each page receives its
 * story and position through fragment arguments.
 */
package app.core

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import org.fenromex.data.items.story.Story
import org.fenromex.ui.fragments.FragmentStories

/**
 * The pages of the stories screen: one FragmentStories per story, given the story and its
 * position.
 */
class StoryPageAdapter(activity: FragmentActivity, private val stories: List<Story>) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = stories.size

    override fun createFragment(position: Int): Fragment {
        val fragment = FragmentStories()
        // Arguments in a Bundle are restored when the system recreates the fragment, which a
        // constructor parameter would not be.
        val args = Bundle()
        args.putParcelable("story", stories[position])
        args.putInt("position", position)
        fragment.arguments = args
        return fragment
    }
}
