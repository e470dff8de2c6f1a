package org.fenromex.data.items.story

/**
 * Response holder: a story list and requests_rate, defaulting to 60*60 = 3600.
 */
data class StoryAnswer(val stories: ArrayList<Story> = ArrayList(), val requests_rate:Long = 60*60)
