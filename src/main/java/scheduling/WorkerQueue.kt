/*
 * Runs tasks in order on a single daemon worker thread, some of them after a delay, and lets code
 * assert that it is on that thread.
 */
package scheduling

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

enum class TimerKind { INDEX_BACKFILL, GARBAGE_COLLECTION, HEALTH_CHECK_TIMEOUT }

/** One worker thread: tasks run in order, delayed ones once their delay passes. */
class WorkerQueue {
    /**
     * Written by the thread factory on the executor's side and read by checkThread from any
     * thread.
     */
    @Volatile
    private var thread: Thread? = null
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "worker").also { it.isDaemon = true; thread = it }
    }

    fun schedule(kind: TimerKind, delayMs: Long, task: Runnable): ScheduledFuture<*> =
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS)

    /**
     * Throws IllegalStateException off the worker. Before the first task is submitted, no thread
     * exists yet, so the check fails everywhere.
     */
    fun checkThread() = check(Thread.currentThread() === thread) { "Not on the worker queue's thread" }
}
