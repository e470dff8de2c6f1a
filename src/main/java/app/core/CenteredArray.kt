/*
 * Maps a signed index onto a plain IntArray by adding half its length. For size 7, half is 3, so
 * indices -3..3 reach slots 0..6. create returns the array unchanged.
 */
package app.core

/**
 * An IntArray indexed from -size/2 to size/2, as the k-lines of MyersDiff are: index 0 is the
 * middle slot.
 */
object CenteredArray {

    @JvmStatic
    fun create(data: IntArray): IntArray = data

    @JvmStatic
    fun get(data: IntArray, index: Int): Int = data[index + data.size / 2]

    @JvmStatic
    fun set(data: IntArray, index: Int, value: Int) {
        data[index + data.size / 2] = value
    }
}
