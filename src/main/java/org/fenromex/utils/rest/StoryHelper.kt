/*
 * Keeps per-device story state: sets of liked, looked and read story ids, a cached story list, the
 * last story opened from a push and the refresh timing, all in the "story_pref" preferences. The
 * id sets live in memory and change through the add and remove methods, which set dirty flags.
 * They are written back only when persistChanges runs, so changes made without that call are lost
 * when the process ends. loadStories fetches stories over the network through StoryRetrofitHelper
 * and drops stories without posts. It also stores the server's refresh rate and the cache, and
 * reports each kind of failure through ArticleStorage. Instances come from the companion
 * DatabaseProvider, built with the private constructor.
 */
package org.fenromex.utils.rest

import android.content.Context
import android.content.SharedPreferences
import app.core.ApiCaller
import app.core.ApiResult
import app.core.ArticleStorage
import app.core.ErrorType
import app.core.DatabaseProvider
import app.core.ImageUtils
import app.core.JsonMap
import app.core.isBlank
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.fenromex.data.items.story.Story
import org.fenromex.data.items.story.StoryAnswer
import org.fenromex.data.result.DataError
import retrofit2.Response

class StoryHelper private constructor(context: Context) {

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("story_pref", 0)
    /**
     * Ids are kept as strings because SharedPreferences only stores string sets; the Int accessors
     * convert each time.
     */
    private val likes: HashSet<String>
    private val looks: HashSet<String>
    private val reads: HashSet<String>

    var likesChanged = false
    var looksChanged = false
    var readsChanged = false

    /**
     * Copies the stored sets, because Android requires that a set returned by getStringSet not be
     * modified.
     */
    init {
        likes = HashSet(prefs.getStringSet("likes", HashSet()))
        looks = HashSet(prefs.getStringSet("looks", HashSet()))
        reads = HashSet(prefs.getStringSet("reads", HashSet()))
    }

    /**
     * Writes only the sets marked dirty and clears each flag after queuing its asynchronous write.
     */
    fun persistChanges() {
        if (likesChanged) {
            prefs.edit().putStringSet("likes", likes).apply();
            likesChanged = false
        }
        if (looksChanged) {
            prefs.edit().putStringSet("looks", looks).apply();
            looksChanged = false
        }
        if (readsChanged) {
            prefs.edit().putStringSet("reads", reads).apply();
            readsChanged = false
        }
    }

    fun isLiked(id: Int): Boolean {
        return likes.contains(id.toString())
    }

    fun isLooked(id: Int): Boolean {
        return looks.contains(id.toString())
    }

    fun isRead(id: Int): Boolean {
        return reads.contains(id.toString())
    }

    /**
     * The flag is set only when the id is new, so repeat views cause no extra writes; addLike and
     * addRead behave the same.
     */
    fun addLook(id: Int) {
        if (!isLooked(id)) {
            looks.add(id.toString());
            looksChanged = true
        }
    }

    fun addLike(id: Int) {
        if (!isLiked(id)) {
            likes.add(id.toString());
            likesChanged = true
        }
    }

    fun addRead(id: Int) {
        if (!isRead(id)) {
            reads.add(id.toString());
            readsChanged = true
        }
    }

    /**
     * Marks the set dirty even when the id was not liked, which causes one redundant write.
     */
    fun removeLike(id: Int) {
        likes.remove(id.toString());
        likesChanged = true
    }

    fun markLoadingTime() {
        prefs.edit().putLong("story_last_loading", System.currentTimeMillis()).apply();
    }

    /**
     * Stored interval is in seconds, default 3600, so 3600 * 1000 = 3,600,000 ms is passed; last
     * loading defaults to 0 when stories were never loaded.
     */
    fun isUpdateDue(): Boolean {
        return ImageUtils.isIntervalExceededFromNow(prefs.getLong("story_last_loading", 0), prefs.getLong("story_update_interval", 3600) * 1000);
    }

    fun saveLastStoryFromPush(story: Story) {
        try {
            prefs.edit().remove("last_story_from_push").apply();
            prefs.edit().putString("last_story_from_push", Gson().toJson(story)).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing or blank entry gives null; JSON that fails to parse is deleted, so later reads
     * return null without retrying it.
     */
    fun readLastStoryFromPush(): Story? {
        val json = prefs.getString("last_story_from_push", "")
        if (!isBlank(json)) {
            return try {
                val listType = object : TypeToken<Story?>() {}.type
                Gson().fromJson(json, listType)
            } catch (e: Exception) {
                prefs.edit().remove("last_story_from_push").apply()
                e.printStackTrace()
                null
            }
        }

        return null
    }

    /**
     * Deserializes the whole cache on every call and scans it linearly; returns null when there is
     * no cache or no match.
     */
    fun findStory(id: Int): Story? {
        val stories = getCacheStories()
        if (stories != null) {
            for (s in stories) {
                if (id == s.id) {
                    return s
                }
            }
        }
        return null
    }

    private fun showError(ctx: Context, s: String) {
        ArticleStorage.reportNetworkErrorRequest(ctx, s, ImageUtils.getNetworkMistakeTitleFor(ctx, false))
    }

    /**
     * Returns null for a blank cache or unparsable JSON; parse errors are only printed.
     */
    fun getCacheStories(): ArrayList<Story>? {
        val cache = getCacheJson()
        if (!isBlank(cache)) {
            try {
                val listType = object : TypeToken<ArrayList<Story?>?>() {}.type
                return Gson().fromJson(cache, listType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    private fun getCacheJson(): String? {
        return prefs.getString("story_cache", "")
    }

    /**
     * A null list is serialized by Gson as "null", which getCacheStories later reads back as null.
     */
    fun saveStoriesCache(stories: ArrayList<Story>?) {
        try {
            val json = Gson().toJson(stories)
            prefs.edit().putString("story_cache", json).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A read story counts toward both percentages and a looked-only story toward the looked one.
     * Example: 4 stories, 1 read and 2 only looked give viewed 1*100/4 = 25 and looked 3*100/4 =
     * 75. Division floors, and an empty list reports nothing.
     */
    fun updateStats(curStories: List<Story>) {
        if (curStories.isNotEmpty()) {
            var n = 0
            var v = 0
            for (s in curStories) {
                if (isRead(s.id)) {
                    n++
                    v++
                } else if (isLooked(s.id)) {
                    n++
                }
            }
            val sum = curStories.size
            val percentViewed = v * 100 / sum
            val percentLooked = n * 100 / sum

            ArticleStorage.reportStorisOpenProgress(percentLooked)
            ArticleStorage.reportStorisProgressView(percentViewed)
        }
    }

    /**
     * The loading time is marked before the request, so a failed load also postpones the next
     * isUpdateDue. With a blank device id no request is made and null is returned; every failure
     * path also returns null.
     */
    fun loadStories(context: Context): ArrayList<Story>? {
        markLoadingTime()
        val shortId = FinesApiRetrofit.obtainDeviceId(context)
        if (!isBlank(shortId)) {
            val caller = ApiCaller()
            val response =
                caller.execute(StoryRetrofitHelper.fetchStories(shortId))
            if (response is ApiResult.Success<*>) {
                // Unchecked cast: relies on fetchStories producing a Call of StoryAnswer.
                val resp = response.response as Response<StoryAnswer>
                if (resp.isSuccessful) {
                    if (resp.body()?.stories != null) {
                        val storiesList: ArrayList<Story> = resp.body()!!.stories
                        // Removes through the iterator so stories can be dropped while traversing
                        // without a ConcurrentModificationException.
                        val iterator = storiesList.iterator()
                        while (iterator.hasNext()) {
                            val value = iterator.next()
                            if (value.posts.size == 0) {
                                iterator.remove()
                            }
                        }
                        // requests_rate becomes the seconds interval that isUpdateDue multiplies
                        // by 1000.
                        val interval = resp.body()!!.requests_rate
                        prefs.edit().putLong("story_update_interval", interval).apply();
                        saveStoriesCache(storiesList)
                        return storiesList
                    } else {
                        ArticleStorage.reportRequestErrorPlain("Сторис/", -113, "Пустой ответ")
                    }
                } else {
                    // A failing HTTP status reads error_code and error_text from the JSON body,
                    // defaulting to -114 and a generic text. An empty body reports -115, and a
                    // body that is not JSON is only printed.
                    val error = resp.errorBody()
                    val s = error?.string()
                    if (isBlank(s)) {
                        ArticleStorage.reportRequestErrorPlain("Сторис/", -115, "Пустой текст ошибки")
                    } else {
                        try {
                            val obj = JsonMap(s)
                            val errorCode = obj.optInt("error_code", -114)
                            val errorText = obj.optString("error_text", "Неизвестная ошибка")
                            ArticleStorage.reportRequestErrorPlain(
                                "Сторис/",
                                errorCode,
                                errorText
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else if (response is ApiResult.Failure) {
                // Network I/O failures show the network error message; JSON and other request
                // failures report -116 and -117.
                val errorType: ErrorType = response.error
                if (errorType === DataError.Request.IO_PROBLEM) {
                    showError(context, "Сторис/")
                } else if (errorType === DataError.Request.JSON_PROBLEM) {
                    ArticleStorage.reportRequestErrorPlain("Сторис/", -116, "Ошибка JSON разбора")
                } else {
                    ArticleStorage.reportRequestErrorPlain("Сторис/", -117, "Ошибка запроса")
                }
            }
        }
        return null
    }

    /**
     * The companion supplies instances through DatabaseProvider, passing the private constructor
     * as the factory.
     */
    companion object : DatabaseProvider<StoryHelper, Context>(::StoryHelper)
}
