package common

/**
 * Posted on the default EventBus when the user's documents have changed, so that the documents
 * home rebuilds its list.
 */
class DocumentsChangedMessage
