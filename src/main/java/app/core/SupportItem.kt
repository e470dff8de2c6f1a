package app.core

/**
 * What a support chat ticket carries about the user: the additional fields by field id (map) and
 * the same data as the ticket's JSON (json).
 */
class SupportItem(val map: HashMap<Long, String>, val json: JsonMap)
