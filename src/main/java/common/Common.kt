package common

import android.app.Application
import compat.RecreateWatcher
import model.DocKey
import storage.IndexBackfill
import storage.SqlPersistence
import txn.TxnRunner

/** Posted on the main thread by a recreate: 1 hands the token b to the watcher a, 2 unregisters the watcher b from the application a. */
class PostedTask(private val kind: Int, private val a: Any?, private val b: Any?, flag: Boolean) : Runnable {
    override fun run() {
        if (kind == 1) (a as RecreateWatcher).token = b
        else (a as Application).unregisterActivityLifecycleCallbacks(b as RecreateWatcher)
    }
}

/** A user's documents as they stand locally: the stored ones with the queue's pending writes over them. */
class LocalDocuments(
    documents: SqlPersistence.DocumentCache,
    private val queue: TxnRunner,
    private val overlays: SqlPersistence.OverlayCache,
    indexes: IndexBackfill
) {
    /** Saves as each document's overlay the newest pending write to it, unless it equals the stored document. */
    fun recalculateAndSave(docs: Map<DocKey, String?>) {
        val batches = queue.allBatches()
        for ((key, stored) in docs) {
            val batch = batches.lastOrNull { key in it.keys() } ?: continue
            val local = batch.writes[key]
            if (local != stored) overlays.save(key, batch.batchId, local)
        }
    }
}
