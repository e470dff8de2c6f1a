/*
 * Inflates compressed bytes read from a buffered source through a java.util.zip.Inflater, writing
 * the output straight into the sink's tail segment. read repeats inflateInto until some bytes come
 * out. It returns -1 once the inflater finishes or needs a dictionary, and throws EOFException if
 * the source runs dry first. Each inflate is bracketed by refill, which lends the inflater the
 * source's head segment, and releaseInput, which skips only what the inflater consumed.
 */
package app.core

import java.io.EOFException
import java.io.IOException
import java.util.zip.DataFormatException
import java.util.zip.Inflater

class InflaterSource
internal constructor(
    private val source: BufferedSource,
    private val inflater: Inflater,
) : Source {
    private var bytesPending = 0
    private var closed: Boolean = false

    internal constructor(source: Source, inflater: Inflater) : this(source.buffer(), inflater)

    @Throws(IOException::class)
    fun inflateInto(sink: Buffer2, byteCount: Long): Long {
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }

        if (byteCount == 0L) {
            return 0L
        }

        try {
            val tail = sink.writableSegment(1)
            // Output is capped at the free space in the 8192-byte segment: with limit 8000 and
            // byteCount 1000, toRead is 192.
            val toRead = Math.min(byteCount, (8192 - tail.limit).toLong()).toInt()
            refill()

            val bytesInflated = inflater.inflate(tail.data, tail.limit, toRead)
            releaseInput()

            if (bytesInflated > 0) {
                tail.limit += bytesInflated
                sink.size = sink.size + bytesInflated
                return bytesInflated.toLong()
            }

            // A segment that received nothing is unlinked and returned to the pool, so no empty
            // tail is left in the sink.
            if (tail.pos == tail.limit) {
                sink.head = tail.pop()
                SegmentPool.recycle(tail)
            }

            return 0L
        } catch (e: DataFormatException) {
            throw IOException(e)
        }
    }

    @Throws(IOException::class)
    private fun refill(): Boolean {
        if (!inflater.needsInput()) return false
        if (source.exhausted()) return true
        val head = source.buffer.head

        bytesPending = head!!.limit - head.pos
        inflater.setInput(head.data, head.pos, bytesPending)
        return false
    }

    private fun releaseInput() {
        if (bytesPending == 0) return
        // Input the inflater has not yet used stays pending: 100 pending with 30 remaining skips
        // 70 and leaves 30.
        val toRelease = bytesPending - inflater.remaining
        bytesPending -= toRelease
        source.skip(toRelease.toLong())
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return
        inflater.end()
        closed = true
        source.close()
    }

    @Throws(IOException::class)
    override fun read(sink: Buffer2, byteCount: Long): Long {
        do {
            val result = inflateInto(sink, byteCount)
            if (result > 0) return result
            if (inflater.finished() || inflater.needsDictionary()) return -1L
        } while (!source.exhausted())
        throw EOFException("source exhausted prematurely")
    }

    override fun timeout(): Timeout = source.timeout()
}
