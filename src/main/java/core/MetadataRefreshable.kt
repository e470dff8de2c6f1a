/*
 * Contract for screens that expose a mutable map of support fields keyed by id and can reload
 * their content on request.
 */
package core

/**
 * A screen that keeps the support parameters of what it shows (keys are the FineSupportHelper
 * ARG_ ids) and can load its data again.
 */
interface MetadataRefreshable {

    val metadata: HashMap<Long, String>

    /** Loads the screen's data from the server again. */
    fun refreshData()
}
