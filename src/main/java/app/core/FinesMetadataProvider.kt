/*
 * Implemented by screens that give their support parameters as a map, which may be null.
 */
package app.core

/**
 * A fines list screen that holds the support parameters of what it shows (keys are the
 * FineSupportHelper ARG_ ids), for the support questions it opens.
 */
interface FinesMetadataProvider {
    fun getMetadata(): HashMap<Long, String>?
}
