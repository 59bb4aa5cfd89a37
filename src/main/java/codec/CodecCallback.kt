package codec

/** Counts the codec's pending flushes; when the last completes, the buffers queued before it are dropped. */
class CodecCallback {
    val lock = Any()
    var shutDown = false
    var pendingFlushCount = 0L
    var internalError: IllegalStateException? = null
    val queuedBuffers = ArrayDeque<Int>()

    /**
     * Only empties the queue. It takes no lock and leaves pendingFlushCount alone.
     */
    fun flushInternal() = queuedBuffers.clear()
}
