/*
 * Implementors answer equality queries by index and receive each edit step through callbacks.
 * Every index refers to a position in the old or new list, never to an item itself.
 */
package app.core

/**
 * What MyersDiff compares and where it reports the edit script: item equality by position, and
 * the removals, insertions and matches that turn the old list into the new one, in order.
 */
interface DiffCallback {
    fun areItemsEqual(oldIndex: Int, newIndex: Int): Boolean

    /**
     * The old item at oldIndex goes; atIndex is the position in the new list being built.
     */
    fun remove(atIndex: Int, oldIndex: Int)

    fun insert(newIndex: Int)

    fun same(oldIndex: Int, newIndex: Int)
}
