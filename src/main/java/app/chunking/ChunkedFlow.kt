/*
 * Turns an iterator into a sequence of lists. emitChunks cuts the items into consecutive lists of
 * three. emitRingBuffered yields overlapping windows from a RingBuffer. Both are SequenceScope
 * extensions and read the same iterator, so whichever runs first consumes the items.
 */
package app.chunking

class ChunkedFlow(private val iterator: Iterator<Any?>) {
    suspend fun SequenceScope<List<Any?>>.emitChunks() {
        val n = 3
        var l = mutableListOf<Any?>()
        var s = 0

        iterator.forEach { item ->
            if (s > 0) {
                s--
            } else {
                l.add(item)
                // Seven items give [1,2,3], then [4,5,6], then the leftover [7] from the final
                // check.
                if (l.size == n) {
                    yield(l)
                    // Start a new list so the yielded chunk stays unchanged
                    l = ArrayList(n)
                }
            }
        }

        if (l.isNotEmpty()) {
            yield(l)
        }
    }

    suspend fun SequenceScope<List<Any?>>.emitRingBuffered() {
        val b = RingBuffer<Any?>()

        iterator.forEach { item ->
            if (b.isFull()) {
                throw IllegalStateException("ring buffer is full")
            }

            b.add(item)

            if (b.isFull()) {
                // Grow the buffer until it holds a whole window
                if (b.size < 3) {
                    b.grow()
                } else {
                    // The buffer is copied before yielding because removeFirst then changes the
                    // buffer that the consumer would otherwise see.
                    val l = ArrayList(b)
                    yield(l)
                    b.removeFirst()
                }
            }
        }

        // Emit the remaining partial windows
        while (b.size > 1) {
            val l = ArrayList(b)
            yield(l)
            b.removeFirst()
        }
        if (!b.isEmpty()) {
            yield(b)
        }
    }
}
