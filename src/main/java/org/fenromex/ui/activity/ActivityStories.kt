/*
 * Shows the stories passed in the intent as a swipeable pager, starting at a requested index, and
 * records which stories were viewed through StoryHelper. Selecting a page reports analytics at
 * once, then after 100 ms posts a StoryPageSelectedEvent, marks the story as looked if it is new,
 * and updates currentPage. When launched with scale_anim, finish is intercepted to play a
 * shrink-and-fade animation toward a target point built from intent extras and
 * ChangeCurrentPositionStoryMessage events. The activity then really closes when the animation
 * ends or a fallback timer fires. EventBus registration in onCreate is paired with unregistering
 * in onDestroy.
 */
package org.fenromex.ui.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import androidx.viewpager2.widget.ViewPager2
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ChangeCurrentPositionStoryMessage
import de.greenrobot.event.EventBus
import app.core.IntHolder
import app.core.IntentExtrasReader
import app.core.StoryNavigator
import app.core.StoryPageAdapter
import app.core.StoryPageSelectedEvent
import app.core.StoryPageTransformer
import app.core.StoryPositionEvent
import org.fenromex.R
import org.fenromex.data.items.story.Story
import org.fenromex.utils.rest.StoryHelper

class ActivityStories : AnimationActivity(), StoryNavigator {
    private val storyHelper: StoryHelper by lazy {
        StoryHelper.getInstance(
            applicationContext
        )
    }
    private lateinit var storyPageAdapter: StoryPageAdapter
    private var currentPage = 0
    /**
     * Sent in each StoryPageSelectedEvent; it is set true after each delayed selection handler and
     * reset by nextStory, so the first event after launch or after nextStory carries false.
     */
    private var pageSettled = false
    private var scaleAnim = false
    private lateinit var pager: ViewPager2
    /**
     * Horizontal base of the close animation's pivot, taken from the pos_x extra and later from
     * ChangeCurrentPositionStoryMessage events.
     */
    private var posX = 100
    private var currentPosition = 0
    /**
     * Lets the close animation start only once; later finish calls in scale mode return without
     * closing.
     */
    private var animateOnFinish = true
    private lateinit var pagerListener: ViewPager2.OnPageChangeCallback

    /**
     * Ends the activity when the close animation completes.
     */
    class StoryAnimationListener(private val stories: ActivityStories) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            stories.finishFromAnimation()
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            e.printStackTrace()
        }

        window.navigationBarColor = Color.BLACK
        setContentView(R.layout.activity_stories)
        // Throws if the story_list extra is absent, since the pager cannot be built without it.
        val stories = IntentExtrasReader.getParcelableArrayList<Story>(intent, "story_list", Story::class.java)!!
        scaleAnim = intent.getBooleanExtra("scale_anim", false)
        if (scaleAnim) {
            enterTransition = 7
            exitTransition = 7
        } else {
            exitTransition = 3
        }

        currentPosition = intent.getIntExtra("story_pos", 0)
        // Seeding currentPage with the start index makes the first forward flag meaningful:
        // starting at 2 and selecting 3 gives currentPage < position, which is true.
        currentPage = currentPosition
        pager= findViewById(R.id.vpStories)
        pager.setPageTransformer(StoryPageTransformer())
        pager.offscreenPageLimit = 1
        storyPageAdapter = StoryPageAdapter(this, stories)
        pager.adapter = storyPageAdapter
        pagerListener  = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // currentPage is updated only inside this delayed block, so the direction check
                // compares against the previously shown page.
                pager.postDelayed({
                    val event = StoryPageSelectedEvent(position, pageSettled, currentPage < position)
                    EventBus.getDefault().post(event)
                    pageSettled = true
                    val storyId = stories[position].id
                    // Only a story that is not yet looked is recorded, so IntHolder is posted once
                    // per newly viewed story.
                    if (!storyHelper.isLooked(storyId)) {
                        storyHelper.addLook(storyId)
                        EventBus.getDefault().post(IntHolder(position))
                    }
                    currentPage = position
                }, 100)
                val story = stories[position]
                AnalyticsHelper.reportStorisOpened(story.id, story.text, story.likes, story.isMayShare)
            }
        }

        pager.registerOnPageChangeCallback(pagerListener)
        pager.setCurrentItem(currentPosition, false)
        posX = intent.getIntExtra("pos_x", 100)
    }

    override fun onDestroy() {
        super.onDestroy()
        pager.unregisterOnPageChangeCallback(pagerListener)
        EventBus.getDefault().unregister(this)
    }

    fun onEvent(changeCurrentPositionStoryMessageCord: ChangeCurrentPositionStoryMessage) {
        // For example, an 82dp dimension of 246px gives 61 by integer division; with offsetX 40,
        // posX becomes 101.
        posX = quarterCommonPadding(applicationContext) + changeCurrentPositionStoryMessageCord.offsetX
        currentPosition = changeCurrentPositionStoryMessageCord.position
    }

    public override fun onPause() {
        super.onPause()
        // Writes the look state while the activity is still in the foreground lifecycle.
        storyHelper.persistChanges()
    }

    private fun startCloseAnimation(animationSet: AnimationSet, view: View) {
        val scX = 1.0f
        // Each story position shifts the pivot by one 8dp padding. For example, posX 100, 8dp =
        // 16px and position 3 give 148.
        val offsetX = posX + IntentExtrasReader.getDimensionPixelSize(this, R.dimen.Common_Padding_8dp) * this.currentPosition
        // Pivot type 0 is Animation.ABSOLUTE, so the view shrinks to 10% toward the pixel point
        // (offsetX, pos_y).
        val scale = ScaleAnimation(
            scX, 0.10f,
            scX, 0.10f, 0,
            offsetX.toFloat(),
            0,
            intent.getIntExtra("pos_y", 100).toFloat()
        )
        val alpha = AlphaAnimation(scX, 0.0f)
        animationSet.addAnimation(alpha)
        animationSet.addAnimation(scale)
        animationSet.duration = 450
        // Keeps the faded, shrunken state after the animation instead of snapping back before the
        // activity closes.
        animationSet.fillAfter = true
        view.startAnimation(animationSet)
        animationSet.setAnimationListener(StoryAnimationListener(this))
        try {
            // Backup close 100 ms after the 450 ms animation, in case the animation listener does
            // not end the activity.
            view.postDelayed({
                finishAfterDelay()
            }, 100 + animationSet.duration.toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

     override fun finish() {
        if (this.scaleAnim) {
            if (animateOnFinish) {
                val view = findViewById<View>(android.R.id.content)
                val animationSet = AnimationSet(true)
                // Reports the shown page first. A ChangeCurrentPositionStoryMessage handled during
                // the 100 ms delay updates posX and currentPosition before the pivot is computed.
                EventBus.getDefault().post(StoryPositionEvent(pager.currentItem))
                animateOnFinish = false
                view.postDelayed({
                    startCloseAnimation(
                        animationSet, view
                    )
                }, 100)
                return
            }
            return
        }
        super.finish()
    }

    /**
     * Calls the base finish directly, bypassing the animated override.
     */
    private fun finishAfterDelay() {
        super.finish()
    }


    private fun finishFromAnimation() {
        super.finish()
    }


    override fun nextStory() {
        // On the last page, this closes the activity instead, which may trigger the close
        // animation.
        if (!(
                (storyPageAdapter.itemCount - 1) <=
                pager.currentItem)
        ) {
            pageSettled = false
            pager.setCurrentItem( pager.currentItem + 1, true)
            return
        }
        this.finish()
    }

    override fun previousStory() {
        // Nothing happens on the first page.
        if (pager.currentItem > 0) {
            pager.setCurrentItem(pager.currentItem - 1, true)
        }
    }

    companion object {
        fun quarterCommonPadding(context: Context): Int {
            return IntentExtrasReader.getDimensionPixelSize(context, R.dimen.Common_Padding_82dp) / 4
        }
    }
}
