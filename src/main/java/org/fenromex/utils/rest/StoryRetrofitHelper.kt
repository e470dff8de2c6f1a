/*
 * Builds the story requests as Retrofit Calls that have not run yet, from one Retrofit instance
 * built on first use on RphApi's server setting plus "/api/". Gson parses the story list into
 * StoryAnswer, while the like answer stays a raw ResponseBody. Unlike the policy and support
 * clients, no callback executor is set, so enqueued callbacks use Retrofit's platform default.
 */
package org.fenromex.utils.rest

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.fenromex.data.items.story.StoryAnswer
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * Stories on the app's own server (same host as the fines API): the list of stories for the
 * device, and the like of a story sent back.
 */
object StoryRetrofitHelper {

    /**
     * Null until the first getRetrofit call, and set only inside that synchronized method.
     */
    private var retrofit: Retrofit? = null

    /** The one instance; callers reach the requests through it as well. */
    val instance: StoryRetrofitHelper
        get() = this

    /** Built once, with 30-second timeouts. */
    @Synchronized
    private fun getRetrofit(): Retrofit {
        if (retrofit == null) {
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
            // Retrofit's built-in converter handles ResponseBody first, so Gson parses only the
            // typed StoryAnswer.
            retrofit = Retrofit.Builder()
                .baseUrl(RphApi.formatBaseUrl(null, "https://%s/api/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit!!
    }

    interface StoryRestApi {
        @GET("stories/get-stories.php")
        fun getStories(@Query("short_id") shortId: String?): Call<StoryAnswer>

        /**
         * The like is sent as a GET with query values: liking story 5 sends story_id=5&like=1, and
         * unliking it sends like=0.
         */
        @GET("stories/set-like.php")
        fun setLike(
            @Query("short_id") shortId: String?,
            @Query("story_id") storyId: Int,
            @Query("like") like: Int
        ): Call<ResponseBody>
    }

    private fun api(): StoryRestApi = getRetrofit().create(StoryRestApi::class.java)

    /** The device's stories. The Call has not run yet. */
    fun fetchStories(shortId: String?): Call<StoryAnswer> = api().getStories(shortId)

    /** Sends whether the user likes story [storyId]. The Call has not run yet. */
    fun sendStoryStatus(shortId: String?, liked: Boolean, storyId: Int): Call<ResponseBody> =
        api().setLike(shortId, storyId, if (liked) 1 else 0)
}
