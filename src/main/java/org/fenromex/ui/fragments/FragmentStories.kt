/*
 * Shows one story as a pager of posts with a row of progress bars, tap zones for moving between
 * posts, and like and share buttons. onCreateView builds the post pager and the progress adapter
 * and registers with the message bus; onDestroyView unregisters both. Page changes flow from the
 * pager callback into the progress adapter and into onPostSelected, which records views and sends
 * analytics. Bus events decide whether this story is the current one in the host, and only the
 * current story pauses or resumes the progress animators. A like toggles local state at once and
 * then posts the new status from a background coroutine.
 */
package org.fenromex.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppDispatchers
import app.core.ImageUtils as AppUtils
import app.core.BrowserLauncher
import app.core.CrashReporter2 as CrashReporter
import app.core.GoToBackMessage
import app.core.IntentExtrasReader
import app.core.JsonMap
import de.greenrobot.event.EventBus as MessageBus
import app.core.ProgressAdapter
import app.core.PostPagerAdapter
import app.core.StoryHolder
import app.core.StoryPageListener
import app.core.StoryPageTransformer
import app.core.StoryNavigator as StoryPager
import app.core.StoryZoneCallback
import app.core.TextHelper
import app.core.StoryPageSelectedEvent as UpdateStoryMessage
import app.core.ZoneTouchListener
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_stories.view.*
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONException
import org.fenromex.MyApplication
import org.fenromex.R
import org.fenromex.data.items.story.Post
import org.fenromex.data.items.story.Story
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.StoryHelper
import org.fenromex.utils.rest.StoryRetrofitHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentStories : Fragment(), StoryPageListener, StoryHolder {

    /**
     * Set in onCreateView, so currentPost, close and the navigation methods must only run after
     * the view exists.
     */
    lateinit var postPager: ViewPager2
    lateinit var pageListener: ViewPager2.OnPageChangeCallback
    /**
     * True only while the host's selected story index, as sent by UpdateStoryMessage, equals
     * startPosition.
     */
    var isCurrent = false
    /**
     * Index of this story in the host, read from the "position" argument; it is compared with bus
     * event positions and is not a post index.
     */
    var startPosition = 0
    lateinit var loadingAdapter: ProgressAdapter
    lateinit var postAdapter: PostPagerAdapter
    /**
     * Used as a set of post indexes already opened; every stored value is true, and its size is
     * compared with the post count.
     */
    val viewedPositions = hashMapOf<Int, Boolean>()
    var currentPosition = 0
    /**
     * Guards the fully-watched report so that it and addRead run at most once per fragment
     * instance.
     */
    var allPostsViewed = false

    // добавление слабой ссылки на посты
    private var currentPage: WeakReference<FragmentPost>? = null
    /**
     * Created on first use, which needs the fragment to be attached because it calls
     * requireContext.
     */
    val storyHelper by lazy {
        StoryHelper.provide(requireContext())
    }

    /**
     * The "story" argument is required; the !! throws on first access if it is missing.
     */
    val story by lazy {
        IntentExtrasReader.getParcelableCompat(
            requireArguments(),
            "story",
            Story::class.java
        )!!
    }


    companion object {
        /**
         * With a 72px status bar the margin is 72px plus 16dp; if the height is reported as 0, a
         * fixed 64dp is used.
         */
        fun getTopMargin(activity: Activity): Int {
            val statusBarHeight = AppUtils.getStatusBarHeight(activity)
            return if (statusBarHeight != 0)
                statusBarHeight + activity.resources.getDimensionPixelSize(R.dimen.Common_Padding_16dp)
            else
                activity.resources.getDimensionPixelSize(R.dimen.Common_Padding_64dp)
        }
    }


    override fun getCurrentStory(): Story = story

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration here is paired with the unregister call in onDestroyView, so onEvent only
        // receives messages while the view exists.
        MessageBus.getDefault().register(this)
        val rootView = inflater.inflate(R.layout.fragment_stories, null)
        val lp = rootView.relLayoutLoading.layoutParams as FrameLayout.LayoutParams
        lp.topMargin = getTopMargin(requireActivity())

        rootView.ivCloseStory.setOnClickListener { requireActivity().finish() }

        liked = storyHelper.isLiked(story.id)

        // Defaults to 0 when the argument is missing, which makes this fragment current whenever
        // position 0 is announced.
        startPosition = requireArguments().getInt("position", 0)
        rootView.rvProgress.apply {
            layoutManager = LinearLayoutManager(this@FragmentStories.context, LinearLayoutManager.HORIZONTAL, false)
            loadingAdapter = ProgressAdapter(
                requireContext(),
                this@FragmentStories,
                story.posts,
                0
            )
            adapter = loadingAdapter
        }

        postPager = rootView.findViewById(R.id.vpPost)
        with(postPager) {
            // Keeps one neighbouring post page created on each side of the visible one.
            offscreenPageLimit = 1
            postAdapter = PostPagerAdapter(
                this@FragmentStories,
                story.posts
            )
            setPageTransformer(StoryPageTransformer())
            adapter = postAdapter
            // Swiping is turned off, so posts change only through the tap zones and the navigation
            // methods.
            isUserInputEnabled = false
        }
        setupPrevZone(rootView)
        setupNextZone(rootView)

        // The progress bar follows every page change, but views are recorded only while resumed;
        // onResume catches up for pages selected earlier.
        pageListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                loadingAdapter.setPosition(position)
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                    onPostSelected(position, true)
            }
        }
        postPager.registerOnPageChangeCallback(pageListener)

        val mayShare = story.isMayShare
        if (story.likes || mayShare) {
            rootView.layoutLike.visibility = View.VISIBLE
            if (story.likes) {
                val ivLike = rootView.ivLike
                val tvCountLikes = rootView.tvLikesCount

                tvCountLikes.visibility = View.VISIBLE

                // A negative count from the server is shown as 0.
                val likesCount = if (story.count_likes > 0) story.count_likes else 0
                // If the story was already liked locally when opened, the shown count is one
                // higher than the server count: 5 becomes 6.
                val newLikesCount = if (liked) likesCount + 1 else likesCount
                tvCountLikes.text = newLikesCount.toString()

                ivLike.visibility = View.VISIBLE
                updateLikeIcon(ivLike)

                ivLike.setOnClickListener {
                    val reportName = "Сторис/Лайк/"
                    liked = !liked
                    updateLikeIcon(ivLike)
                    AnalyticsHelper.reportStorisLike(story.id, story.text, liked)
                    ivLike.startAnimation(
                        AnimationUtils.loadAnimation(
                            requireContext(),
                            R.anim.small_scale_heart
                        )
                    )

                    // the counts differ only when the story was already liked on opening
                    if (liked) {
                        // Case liked on open with count 5: newLikesCount is 6, so unliking shows 5
                        // and liking again shows 6. Case not liked on open: both are 5, so liking
                        // shows 6 and unliking shows 5.
                        tvCountLikes.text = (if (likesCount == newLikesCount) newLikesCount + 1
                        else newLikesCount).toString()
                        storyHelper.addLike(story.id)
                    } else {
                        tvCountLikes.text = (if (likesCount != newLikesCount) newLikesCount - 1
                        else newLikesCount).toString()
                        storyHelper.removeLike(story.id)
                    }

                    // The device id is read off the main thread; the request is skipped entirely
                    // when that id is blank.
                    lifecycleScope.launch(AppDispatchers.backgroundDispatcher) {
                        val shortId = FinesApiRetrofit.obtainDeviceId(context)
                        if (!TextHelper.isBlank(shortId)) {
                            val call = StoryRetrofitHelper.instance.sendStoryStatus(
                                shortId,
                                liked,
                                story.id
                            )
                            call.enqueue(object : Callback<ResponseBody> {
                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    // The failure report needs an attached activity, so it is
                                    // dropped once the fragment has been detached.
                                    val hostActivity = activity ?: return
                                    logEvent(hostActivity, reportName, false)
                                }

                                override fun onResponse(
                                    call: Call<ResponseBody>,
                                    response: Response<ResponseBody>,
                                ) {
                                    try {
                                        if (response.isSuccessful) {
                                            AnalyticsHelper.reportRequestSuccess(reportName)
                                        } else {
                                            // A non-successful response is reported with the
                                            // error_code and error_text from its JSON body,
                                            // falling back to -114 and a default text, or with
                                            // -115 when the body is blank.
                                            val responseBody = response.errorBody()?.string()
                                            if (TextHelper.isBlank(responseBody)) {
                                                AnalyticsHelper.reportRequestErrorPlain(
                                                    reportName,
                                                    -115,
                                                    "Пустой текст ошибки"
                                                )
                                            } else {
                                                val jsonObject = JsonMap(responseBody)
                                                val errorCode = jsonObject.optInt(
                                                    "error_code",
                                                    -114
                                                )
                                                val errorText = jsonObject.optString(
                                                    "error_text",
                                                    "Неизвестная ошибка"
                                                )
                                                AnalyticsHelper.reportRequestErrorPlain(
                                                    reportName,
                                                    errorCode,
                                                    errorText
                                                )
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                        AnalyticsHelper.reportRequestErrorPlain(
                                            reportName,
                                            -116,
                                            "Ошибка JSON разбора"
                                        )
                                        CrashReporter.getInstance().logException(e)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        AnalyticsHelper.reportRequestErrorPlain(
                                            reportName,
                                            -117,
                                            "Ошибка запроса"
                                        )
                                        CrashReporter.getInstance().logException(e)
                                    }
                                }
                            })
                        }
                    }
                }
            }
            if (mayShare) {
                val ivShare = rootView.ivShare
                ivShare.visibility = View.VISIBLE
                ivShare.setOnClickListener {
                    // prepareShare is called only when the application object is MyApplication;
                    // the link is opened in every case.
                    if (requireActivity().application is MyApplication) {
                        (requireActivity().application as MyApplication).prepareShare()
                    }
                    AnalyticsHelper.reportStorisShareClick(story.id, story.text)
                    BrowserLauncher.open(
                        requireActivity(),
                        story.link_share
                    )
                }
            }
        }

        return rootView
    }

    private fun setupPrevZone(view: View) {
        // Left zone: a tap logs a backward switch and goes back; a press and release pause and
        // resume the progress animators; a long press holds playback on the current post page if
        // it is still alive.
        view.viewPrev.setOnTouchListener(
            ZoneTouchListener(
                requireActivity(),
                object : StoryZoneCallback {
                    override fun onTap() {
                        logPostEvent(false)
                        goPreviousPost()
                    }

                    override fun onSwipeDown() {
                        closeStory()
                    }

                    override fun onLongPress() {
                        currentPage?.get()?.holdPlayback()
                    }

                    override fun onPress() {
                        pauseLoading()
                    }

                    override fun onRelease() {
                        resumeLoading()
                    }
                })
        )
    }

    private fun setupNextZone(view: View) {
        // Right zone: a tap logs a forward switch and calls close, which moves to the next post
        // or, on the last post, to the next story.
        view.viewNext.setOnTouchListener(
            ZoneTouchListener(
                requireActivity(),
                object : StoryZoneCallback {
                    override fun onTap() {
                        logPostEvent(true)
                        close()
                    }

                    override fun onSwipeDown() {
                        closeStory()
                    }

                    override fun onLongPress() {
                        currentPage?.get()?.holdPlayback()
                    }

                    override fun onPress() {
                        pauseLoading()
                    }

                    override fun onRelease() {
                        resumeLoading()
                    }
                })
        )
    }

    private fun closeStory() {
        requireActivity().finish()
    }

    /**
     * Reads the liked field, so liked must be updated before this call to show the new state.
     */
    private fun updateLikeIcon(ivLike: AppCompatImageView) =
        ivLike.setImageResource(
            if (liked) R.drawable.heart_red
            else R.drawable.heart_empty
        )

    /**
     * Starts from storyHelper.isLiked in onCreateView and is flipped by the like button.
     */
    var liked = false

    /**
     * Held weakly, so getCurrentPage and the long-press handlers get null once that page fragment
     * is gone.
     */
    fun setCurrentPage(page: FragmentPost) {
        currentPage = WeakReference(page)
    }

    fun getCurrentPage() = currentPage?.get()

    /**
     * Indexes the posts with the pager's current item, so it needs postPager to be set.
     */
    val currentPost: Post
        get() = story.posts[postPager.currentItem]

    /**
     * Does nothing unless this story is current, so hidden stories in the host keep their
     * animators paused.
     */
    fun resumeLoading() {
        if (isCurrent) {
            loadingAdapter.animator?.resume()
            loadingAdapter.valueAnimator?.resume()
        }
    }

    fun pauseLoading() {
        if (isCurrent) {
            loadingAdapter.animator?.pause()
            loadingAdapter.valueAnimator?.pause()
        }
    }

    /**
     * On the last post this moves to the next story only when the activity is a StoryPager;
     * otherwise nothing happens.
     */
    override fun close() {
        if (postPager.currentItem < postAdapter.itemCount - 1)
            goNextPost()
        else if (requireActivity() is StoryPager) {
            (requireActivity() as StoryPager).nextStory()
        }
    }

    override fun onBecomeVisible() {
        // Advances only for the current story and only while attached, since close calls
        // requireActivity.
        if (isCurrent && activity != null) {
            close()
        }
    }


    fun onEvent(updateStoryMessage: UpdateStoryMessage) {
        // The swipe report uses isCurrent before it is updated, so it is sent by the story that
        // was current before the change.
        if (isCurrent && updateStoryMessage.needReport)
            AnalyticsHelper.reportPostSwiped(
                story.id,
                story.text,
                currentPost.id,
                currentPost.title,
                updateStoryMessage.swiped
            )
        isCurrent = startPosition == updateStoryMessage.position
        // The progress adapter is refreshed only when its active state changes, so repeated events
        // for the same position do nothing to it.
        if (isCurrent != loadingAdapter.isActive) {
            loadingAdapter.isActive = isCurrent
            loadingAdapter.refresh()
        }
    }

    fun onEvent(goToBackMessage: GoToBackMessage) {
        if (isCurrent)
            AnalyticsHelper.reportStorisExit(
                story.id,
                story.text,
                currentPost.id,
                currentPost.title
            )
    }


    /**
     * On the first post this moves to the previous story only when the activity is a StoryPager.
     */
    fun goPreviousPost() {
        if (postPager.currentItem > 0)
            postPager.setCurrentItem(postPager.currentItem - 1, true)
        else if (requireActivity() is StoryPager) {
            (requireActivity() as StoryPager).previousStory()
        }
    }

    fun goNextPost() {
        if (postPager.currentItem < postAdapter.itemCount - 1)
            postPager.setCurrentItem(postPager.currentItem + 1, true)
    }

    /**
     * The network mistake title is read through requireActivity, not the context argument.
     */
    private fun logEvent(context: Context, reportName: String, needAppLog: Boolean) {
        AnalyticsHelper.reportNetworkErrorRequest(
            context,
            reportName,
            AppUtils.getNetworkMistakeTitleFor(requireActivity(), needAppLog)
        )
    }

    fun logPostEvent(isNext: Boolean) {
        val post = currentPost

        AnalyticsHelper.reportPostSwitched(
            story.id,
            story.text,
            post.id,
            post.title,
            isNext
        )
    }

    /**
     * An already viewed post returns early, updating only currentPosition, when it is the same
     * position or the call is not a forward move (onResume passes false). The page callback always
     * passes true, so returning to an earlier post from another position counts as a new opening.
     * Example with 3 posts: opening 0, 1 and 2 fills the map to 3 entries and triggers the fully
     * watched report once.
     */
    fun onPostSelected(postPos: Int, isNext: Boolean) {
        if ((currentPosition == postPos || !isNext) &&
            viewedPositions.containsKey(postPos)
        ) {
            currentPosition = postPos
            return
        }

        viewedPositions[postPos] = true
        val postObj = story.posts[postPos]
        // Fully watched means every post index has been opened at least once, in any order.
        if (!allPostsViewed && (viewedPositions.size == story.posts.size)) {
            AnalyticsHelper.reportStorisFullyWatched(
                story.id,
                story.text
            )
            storyHelper.addRead(story.id)
            allPostsViewed = true
        }

        AnalyticsHelper.reportPostOpened(
            story.id,
            story.text,
            postObj.id,
            postObj.title,
            postObj.isQuiz
        )

        currentPosition = postPos
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MessageBus.getDefault().unregister(this)
        // Removes the callback added in onCreateView so it stops updating the progress adapter for
        // a destroyed view.
        postPager.unregisterOnPageChangeCallback(pageListener)
    }

    override fun onPause() {
        super.onPause()
        // Stops the progress animators while the fragment is not in the foreground.
        pauseLoading()
    }

    override fun onResume() {
        super.onResume()
        resumeLoading()
        // Passes false so a post already viewed is not reported again, while a post selected
        // during the pause is recorded now.
        onPostSelected(postPager.currentItem, false)
    }

}
