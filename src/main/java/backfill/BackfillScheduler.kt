package backfill

import scheduling.WorkerQueue
import storage.IndexBackfill
import java.util.concurrent.ScheduledFuture

/** Backfills the index every IndexBackfill.delayMs; task is the next run. */
class BackfillScheduler(val backfiller: IndexBackfill, val queue: WorkerQueue) {
    /**
     * Null until a run is scheduled. Holding the future lets that run be cancelled.
     */
    var task: ScheduledFuture<*>? = null
}
