package txn

import functions.TxnFunction
import model.Batch
import net.RemoteLink
import scheduling.WorkerQueue

/** Runs the update function on the remote's backend from the queue; also a user's queue of pending batches, oldest first. */
class TxnRunner(val remote: RemoteLink?, val update: TxnFunction?, val queue: WorkerQueue?, private val batches: ArrayList<Batch> = ArrayList()) {
    /**
     * The live list, not a copy, oldest first.
     */
    fun allBatches() = batches
}
