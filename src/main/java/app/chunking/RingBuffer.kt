package app.chunking

/** The window buffer of ChunkedFlow.emitRingBuffered: full at its capacity, which grow() doubles. */
class RingBuffer<T>(private var capacity: Int = 1) : ArrayList<T>() {
    fun isFull(): Boolean = size >= capacity

    fun grow() {
        capacity *= 2
    }
}
