package app.core

/**
 * Posted when all photos of a fine have been loaded and cached.
 */
class PhotoLoadedEvent
