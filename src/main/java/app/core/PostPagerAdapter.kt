/*
 * Supplies ViewPager2 with one FragmentPost per post, created on demand by position;
 * FragmentStateAdapter keeps and restores the pages' state as the user swipes.
 */
package app.core

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import org.fenromex.data.items.story.Post
import org.fenromex.ui.fragments.FragmentPost

/**
 * The posts of one story, one FragmentPost page each.
 */
class PostPagerAdapter(fragment: Fragment, private val posts: List<Post>) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = posts.size

    override fun createFragment(position: Int): Fragment = FragmentPost.newInstance(posts[position])
}
