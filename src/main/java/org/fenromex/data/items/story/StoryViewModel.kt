/*
 * Keeps the stories to display and exposes them as a read-only StateFlow. On creation it publishes
 * the cached stories, if any, and when StoryHelper reports an update is due it loads from the
 * server on the IO dispatcher and publishes that result too. Each published list has
 * not-yet-started and ended stories removed, with seen stories moved to the end in their original
 * relative order.
 */
package org.fenromex.data.items.story

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.DateUtils
import app.core.isBlank
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.fenromex.utils.rest.StoryHelper

class StoryViewModel(application: Application) : AndroidViewModel(application) {

    private val storyHelperLazy = lazy {  StoryHelper.getInstance(getApplication<Application>()) }

    private val storyHelper: StoryHelper by storyHelperLazy

    private val stories = MutableStateFlow(ArrayList<Story>())

    val storiesFlow: StateFlow<ArrayList<Story>> = stories.asStateFlow()

    init {
        //cached
        storyHelper.getCacheStories()?.let { applyStories(it) }

        if (storyHelper.isUpdateDue()) {
            getStoriesFromServer(getApplication<Application>())
        }
    }

    private fun getStoriesFromServer(context: Context) {
        // A null load result leaves the current value as is; a non-null one is applied from the IO
        // thread, which MutableStateFlow permits.
        viewModelScope.launch(Dispatchers.IO) {
            val loadStories = storyHelper.loadStories(context)
            if (loadStories != null) {
                applyStories(loadStories)
            }
        }
    }

    /**
     * Mutates the given list in place and publishes that same object. Example: [A seen, B, C
     * ended] gives [B, A].
     */
    private fun applyStories(newStoris: ArrayList<Story>) {
        //remove ended + sort
        //seen items down
        val lookedStoriesBottom = ArrayList<Story>()
        val iteratorStories = newStoris.iterator()
        while (iteratorStories.hasNext()) {
            val story = iteratorStories.next()

            val dateStart = story.date_start
            if (!isBlank(dateStart)) {
                // A non-blank start date whose check returns false counts as not started; a blank
                // start date skips this test.
                if (!DateUtils.isDateRelativeToMoscowNow(dateStart,true)) {
                    // not started yet: drop it and go on with the rest
                    iteratorStories.remove()
                    // continue keeps the scan going, so stories after this one are still filtered and moved.
                    continue
                }

                // False means the story was removed as ended, so the scan moves on without the
                // seen check.
                if (!removeIfExpired(story, iteratorStories)) {
                    continue
                }

            } else {
                if (!removeIfExpired(story, iteratorStories)) {
                    continue
                }
            }

            if (storyHelper.isLooked(story.id)) {
                lookedStoriesBottom.add(story)
                // Removed here and re-added after the loop, which moves seen stories to the end.
                iteratorStories.remove()
            }
        }
        newStoris.addAll(lookedStoriesBottom)
        // StateFlow compares by equals, so a list equal in content to the current one emits
        // nothing.
        stories.value = (newStoris)
    }

    private fun removeIfExpired(
        story: Story,
        iterator: MutableIterator<Story>
    ): Boolean {

        val dateEnd = story.date_end

        // A blank end date means the story never expires. Removal goes through the caller's
        // iterator, so the caller's loop continues without a ConcurrentModificationException.
        if (!isBlank(dateEnd)) {
            val isRelativeNow = DateUtils.isDateRelativeToMoscowNow(dateEnd, false)
            if (!isRelativeNow) {
                iterator.remove()
                return false
            }
        }
        return true
    }

}
