/*
 * Reads entries from a buffer storing each key directly before its value, advancing index by two
 * per entry.
 */
package app.core

internal class EntryIterator<K, V>(private val parentIterator: MapBuilderIterator<K, V>) :
    MapNodeIterator() {
    override fun next(): Map.Entry<K, V> {
        Assertions.assertTrue(hasNextKey())
        index = index + 2
        return MutableMapEntry(
            parentIterator,
            buffer[index - 2],
            buffer[index - 1]
        )
    }
}
