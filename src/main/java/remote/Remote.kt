package remote

import android.util.Log
import scheduling.WorkerQueue
import java.util.concurrent.ScheduledFuture

/** The backend's documents by key. */
class Backend {
    val documents = HashMap<String, Any?>()

    /**
     * Synchronized, so concurrent commits each land whole.
     */
    @Synchronized
    fun commit(writes: Map<String, Any?>) = documents.putAll(writes)
}

enum class StreamState { Initial, Open, Healthy }

/** The delay before the next reconnect; reset makes it start again from none. */
class Backoff {
    var currentDelayMs = 0L

    fun reset() {
        currentDelayMs = 0L
    }
}

/** A stream to the backend; one that stays open for healthCheckDelayMs becomes healthy. */
class BaseStream(val queue: WorkerQueue) {
    var state = StreamState.Initial
    val backoff = Backoff()
    var healthTimer: ScheduledFuture<*>? = null

    companion object {
        /**
         * 10 seconds.
         */
        const val healthCheckDelayMs = 10_000L
    }
}

/** 1: the health check of the stream; one still open is healthy and its backoff starts again. */
class StreamTask(private val stream: BaseStream, private val kind: Int) : Runnable {
    override fun run() {
        // The timer has fired, so there is nothing left to cancel.
        stream.healthTimer = null
        // A stream that has closed or is already healthy is left as it is.
        if (stream.state == StreamState.Open) {
            stream.state = StreamState.Healthy
            stream.backoff.reset()
        }
    }
}

/** The client's online state: 1 unknown, 2 online, 3 offline; timer waits for the backend's first answer. */
class OnlineTracker {
    var timer: ScheduledFuture<*>? = null
    /**
     * Starts at 1, unknown.
     */
    var state = 1

    fun log(message: String) {
        Log.w("OnlineTracker", message)
    }

    fun changeState(newState: Int) {
        state = newState
    }
}
