package timers

import scheduling.WorkerQueue
import java.util.concurrent.ScheduledFuture

/** A task due on the queue; while future is set it is still scheduled. */
class DelayedJob(val queue: WorkerQueue, val task: Runnable) {
    var future: ScheduledFuture<*>? = null

    fun markDone() {
        // Forgets the future without cancelling it.
        future = null
    }
}
