/*
 * Defines a log tag and predicates that test a ConstraintSet against two fixed values through
 * matches.
 */
package app.core

internal val TAG = WorkLogger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * isUnmetered and isNotRoaming simply delegate to the matches functions below.
 */
internal fun ConstraintSet.isUnmetered(): Boolean {
    return matchesUnmetered()
}

internal fun ConstraintSet.isNotRoaming(): Boolean {
    return matchesNotRoaming()
}

internal fun ConstraintSet.matchesUnmetered(): Boolean {
    return matches(androidx.work.c.a.a())
}

internal fun ConstraintSet.matchesNotRoaming(): Boolean {
    return matches(androidx.work.c.a.b())
}
