package app.core

import kotlin.math.abs

/**
 * An implementation of Eugene W. Myers's difference algorithm.
 */

object MyersDiff {

    /**
     * Walks the sorted path in triples of old end, new end and diagonal size. Before each diagonal
     * it reports removals, then insertions for the items in front of it, then the matched pairs.
     * The trailing guard of size 0 flushes the remaining edits.
     */
    private fun emitEdits(
        diffPath: IntStack,
        callback: DiffCallback
    ) {
        var posOld: Int = 0
        var posNew: Int = 0

        var pathPos = 0
        while (pathPos < diffPath.size()) {
            val snakeOldEnd = diffPath.get(pathPos)
            val snakeNewEnd = diffPath.get(pathPos + 1)
            val snakeSize = diffPath.get(pathPos + 2)

            // Example: the triple (5, 4, 2) matches old 3..4 with new 2..3.
            val snakeOldStart = snakeOldEnd - snakeSize
            val snakeNewStart = snakeNewEnd - snakeSize

            // During removals the new position stays fixed and is passed along with each old
            // index.
            while (posOld < snakeOldStart) {
                // delete called
                callback.remove(posNew, posOld++)
            }

            while (posNew < snakeNewStart) {
                // insert called
                callback.insert(posNew++)
            }

            var i = 0
            while (i < snakeSize) {
                // same called
                callback.same(posOld++, posNew++)
                i++
            }
            pathPos += 3
        }
    }

    /**
     * Computes the difference between two lists and reports it as edits to [callback].
     *
     * @param oldListSize The count of old items
     * @param newListSize The count of new items
     * @param callback The callback that acts as a signal emitter
     */
    @JvmStatic
    fun diff(
        oldListSize: Int,
        newListSize: Int,
        callback: DiffCallback
    ) {
        val diffPath =
            buildDiffPath(oldListSize, newListSize, callback)

        // output the result as edits
        emitEdits(diffPath, callback)
    }

    /**
     * Build a simplified representation of the path along which the difference between two
     * collections is minimal. Together with equality check provided by a [DiffCallback],
     * the path represents a minimal edit script that turns one collection into another.
     */
    private fun buildDiffPath(
        oldListSize: Int,
        newListSize: Int,
        callback: DiffCallback
    ): IntStack {
        // Half the combined sizes, rounded up, bounds the edit distance a middle snake search
        // needs; e.g. sizes 3 and 4 give 4. The path takes 3 ints per diagonal and the stack 4 per
        // area.
        val max = (oldListSize + newListSize + 1) / 2

        // allocate a reusable path
        val diffPath = IntStack(3 * max)

        // allocate a reusable area stack
        val areaStack =
            IntStack(4 * max)

        // load first area with original bounds
        areaStack.pushRange(0, oldListSize, 0, newListSize)

        // Allocate forward and backward k-lines. K-lines correspond to the k regions in the
        // grid on the D and V vectors in the paper.
        val size = max * 2 + 1
        // k-lines run from -max to max, hence 2 * max + 1 slots indexed around the centre.
        val forward = CenteredArray.create(IntArray(size))
        val backward = CenteredArray.create(IntArray(size))

        // Allocate memory for a temporary result of the search (an output
        // parameter of the findMiddleSnake() function)
        val snakeCoords = Snake.create(IntArray(5))

        // Areas are split depth-first from an explicit stack instead of recursion; an area with no
        // snake is dropped, and its items come out as removes or inserts in emitEdits.
        while (areaStack.isNotEmpty()) {
            // Areas are pushed as (oldLower, oldUpper, newLower, newUpper), so they are popped in reverse.
            val newUpper = areaStack.pop()
            val newLower = areaStack.pop()
            val oldUpper = areaStack.pop()
            val oldLower = areaStack.pop()

            // Find a middle snake in a current area. See the method's javadoc for details.
            if (findMiddleSnake(
                    oldLower, oldUpper, newLower, newUpper,
                    callback, forward, backward, snakeCoords
                )
            ) {
                // Check whether the snake has a diagonal part.
                val snakeSize = Snake.diagonalSize(snakeCoords)
                // A snake with no diagonal adds nothing to the path, but its two sub-areas are
                // still pushed.
                if (snakeSize > 0) {
                    // If it has, add it to the diff path components
                    Snake.addDiagonalTo(snakeCoords, diffPath)
                }

                // Put the left sub-area to the stack
                areaStack.pushRange(
                    oldLower, Snake.startX(snakeCoords),
                    newLower, Snake.startY(snakeCoords)
                )

                // Put the right sub-area to the stack
                areaStack.pushRange(
                    Snake.endX(snakeCoords), oldUpper,
                    Snake.endY(snakeCoords), newUpper
                )
            }
        }

        // Call sort method of a path object. It sorts components in the order of their occurrence
        // within the collections.
        diffPath.sortDiagonals()

        // Append a guard component that points behind the end of both collections.
        diffPath.pushDiagonal(oldListSize, newListSize, 0)

        return diffPath
    }

    /**
     * Consider the rectangle area bounded by `[oldLower, oldUpper)` on the X-axis and
     * `[newLower, newUpper)` on the Y-axis.
     *
     * The method search for a middle snake in the area and sets its coordinates to
     * `snakeCoords` parameter.
     *
     * The middle snake is the essential part of Myers's algorithm.
     *
     * @param oldLower The left bound of the area on the X-axis.
     * @param oldUpper The right bound of the area on the X-axis.
     * @param newLower The upper bound of the area on the Y-axis.
     * @param newUpper The bottom bound of the area on the Y-axis.
     * @param callback The callback that acts as a signal emitter.
     * @param forward Scratch storage to compute the middle snake.
     * @param backward Scratch storage to compute the middle snake.
     * @param snakeCoords The target array to store middle snake coordinates found.
     * @return `true` if algorithm found a snake, `false` if there is no snake.
     */
    private fun findMiddleSnake(
        oldLower: Int,
        oldUpper: Int,
        newLower: Int,
        newUpper: Int,
        callback: DiffCallback,
        forward: IntArray,
        backward: IntArray,
        snakeCoords: IntArray
    ): Boolean {
        val oldSize = oldUpper - oldLower
        val newSize = newUpper - newLower
        // An empty side leaves only inserts or only removes, which need no snake.
        if (oldSize < 1 || newSize < 1) {
            return false
        }
        // Example: sizes 3 and 5 give 4 rounds, each running one forward and one backward step.
        val maxEditDistance = (oldSize + newSize + 1) / 2

        // Put initial values to V vectors.
        CenteredArray.set(forward, 1, oldLower)
        // At D = 0 both searches take the k + 1 branch for k = 0, so index 1 seeds them with the
        // area's left and right edges.
        CenteredArray.set(backward, 1, oldUpper)

        for (editDistance in 0 until maxEditDistance) {
            // Forward search for the edit distance D.
            if (searchForward(
                    oldLower, oldUpper, newLower, newUpper,
                    callback, forward, backward, editDistance, snakeCoords
                )
            ) {
                // If the method has found a snake, break the cycle and return.
                // coordinates are set by the private method
                return true
            }

            // Backward search for the edit distance D.
            if (searchBackward(
                    oldLower, oldUpper, newLower, newUpper,
                    callback, forward, backward, editDistance, snakeCoords
                )
            ) {
                // If the method has found a snake, break the cycle and return.
                // coordinates are set by the private method
                return true
            }
        }
        // The middle snake has not been found.
        return false
    }

    @JvmStatic
    fun setSnake(
        startX: Int,
        startY: Int,
        endX: Int,
        endY: Int,
        isReverse: kotlin.Boolean,
        data: IntArray
    ) {
        // Layout: start X, start Y, end X, end Y, then 1 for a snake found backward, otherwise 0.
        data[0] = startX
        data[1] = startY
        data[2] = endX
        data[3] = endY
        data[4] = if (isReverse) 1 else 0
    }

    /**
     * Searches forward k-line and updates respective items of the forward buffer.
     *
     * @return `true` if algorithm has found middle snake, `false` otherwise.
     */
    private fun searchForward(
        oldLower: Int,
        oldUpper: Int,
        newLower: Int,
        newUpper: Int,
        callback: DiffCallback,
        forwardBuffer: IntArray,
        backwardBuffer: IntArray,
        editDistance: Int,
        snakeCoords: IntArray
    ): kotlin.Boolean {
        // kDiff offsets backward k-lines from forward ones; forward steps can meet the backward
        // path only when it is odd, backward steps only when it is even.
        val kDiff = oldUpper - oldLower - (newUpper - newLower)
        val kDiffOdd = abs(kDiff) % 2 == 1

        val startK: Int = -editDistance
        val endK: Int = editDistance
        var k = startK
        while (k <= endK) {
            // Continue from the k+1 line (moving down) at the lowest k-line or where it reaches
            // further, otherwise from the k-1 line moving one step right.
            val prevOrdinateX: Int
            var ordinateX: Int
            if (k != startK && (k == endK ||
                    CenteredArray.get(forwardBuffer, k + 1) <= CenteredArray.get(forwardBuffer, k - 1))
            ) {
                prevOrdinateX = CenteredArray.get(forwardBuffer, k - 1)
                ordinateX = prevOrdinateX + 1
            } else {
                prevOrdinateX = CenteredArray.get(forwardBuffer, k + 1)
                ordinateX = prevOrdinateX
            }
            // Y follows from X on line k: y - newLower = (x - oldLower) - k; e.g. lower bounds 0,
            // x 3 and k 1 give y 2.
            var ordinateY = newLower + (ordinateX - oldLower) - k
            // A downward move keeps X, so the snake starts one row up; at D = 0 there is no move
            // and it starts at the point itself.
            val snakeStartY = if (editDistance != 0 && ordinateX == prevOrdinateX) ordinateY - 1 else ordinateY

            // While there is at least one diagonal element forward, forward the element ordinates.
            while (ordinateX < oldUpper && ordinateY < newUpper &&
                callback.areItemsEqual(ordinateX, ordinateY)
            ) {
                ordinateX++
                ordinateY++
            }
            // Store the computed value for the current k-line. In algorithm, V[k] = X.
            CenteredArray.set(forwardBuffer, k, ordinateX)

            // Test whether the path overlaps the furthest backward path on the same diagonal.
            if (kDiffOdd) {
                val backwardK = kDiff - k
                // Only backward lines from the previous round, -(D - 1) to D - 1, are filled yet,
                // because the forward step runs first.
                if (backwardK >= startK + 1 && backwardK <= endK - 1 &&
                    CenteredArray.get(backwardBuffer, backwardK) <= ordinateX
                ) {
                    // If the algorithm has found a snake, output it to the coordinates parameter.
                    setSnake(prevOrdinateX, snakeStartY, ordinateX, ordinateY, false, snakeCoords)
                    return true
                }
            }

            k += 2
        }

        return false
    }

    /**
     * Searches backward k-line and updates respective items of the backward buffer.
     *
     * @return `true` if algorithm has found middle snake, `false` otherwise.
     */
    private fun searchBackward(
        oldLower: Int,
        oldUpper: Int,
        newLower: Int,
        newUpper: Int,
        callback: DiffCallback,
        forwardBuffer: IntArray,
        backwardBuffer: IntArray,
        editDistance: Int,
        snakeCoords: IntArray
    ): Boolean {
        val kDiff = oldUpper - oldLower - (newUpper - newLower)
        // For negative kDiff the remainder is 0 or -1, so the even test also holds for negative
        // even values.
        val kDiffEven = kDiff % 2 == 0
        // For comments see the method searchForward
        val startK: Int = -editDistance
        val endK: Int = editDistance
        var k = startK
        while (k <= endK) {
            val prevOrdinateX: Int
            var ordinateX: Int
            // Mirrors the forward choice: backward moves left from k - 1 or up from k + 1 and
            // keeps the smaller X.
            if (k != startK && (k == endK ||
                    CenteredArray.get(backwardBuffer, k + 1) >= CenteredArray.get(backwardBuffer, k - 1))
            ) {
                prevOrdinateX = CenteredArray.get(backwardBuffer, k - 1)
                ordinateX = prevOrdinateX - 1
            } else {
                prevOrdinateX = CenteredArray.get(backwardBuffer, k + 1)
                ordinateX = prevOrdinateX
            }
            // Y counted from the bottom-right corner: newUpper - y = (oldUpper - x) - k; e.g.
            // oldUpper 5, newUpper 4, x 3, k 1 give y 3.
            var ordinateY = newUpper - (oldUpper - ordinateX - k)
            // An upward move keeps X, so the snake ends one row lower; at D = 0 it ends at the
            // point itself.
            val snakeEndY = if (editDistance != 0 && ordinateX == prevOrdinateX) ordinateY + 1 else ordinateY

            // While there is at least one diagonal element backward, backward the element ordinates.
            while (ordinateX > oldLower && ordinateY > newLower &&
                callback.areItemsEqual(ordinateX - 1, ordinateY - 1)
            ) {
                // backward progress for ordinates
                ordinateX--
                ordinateY--
            }
            // Store the computed value for the current inverse k-line. V[k] = X.
            CenteredArray.set(backwardBuffer, k, ordinateX)
            if (kDiffEven) {
                val forwardK = kDiff - k
                // All forward lines of the current round, -D to D, are already filled, so the full
                // range is checked.
                if (forwardK >= startK && forwardK <= endK &&
                    CenteredArray.get(forwardBuffer, forwardK) >= ordinateX
                ) {
                    // Output a snake, in which X and Y grow forward.
                    setSnake(ordinateX, ordinateY, prevOrdinateX, snakeEndY, true, snakeCoords)
                    return true
                }
            }
            k += 2
        }

        return false
    }

    /**
     * Swaps the elements in `array` referenced by indices `i` and `j`
     */
    private fun swap(array: IntArray, i: Int, j: Int) {
        val tmp = array[i]
        array[i] = array[j]
        array[j] = tmp
    }
}
