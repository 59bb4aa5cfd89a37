package common

import android.app.Application
import compat.RecreateWatcher
import model.DocKey
import storage.IndexBackfill
import storage.SqlPersistence
import txn.TxnRunner

/** Posted on the main thread by a recreate: 1 hands the token (second) to the watcher (first), 2 unregisters the watcher (second) from the application (first). */
class PostedTask(private val kind: Int, private val first: Any?, private val second: Any?, flag: Boolean) : Runnable {
    override fun run() {
        // Any kind other than 1 unregisters. The casts throw if the arguments do not fit the kind.
        if (kind == 1) (first as RecreateWatcher).token = second
        else (first as Application).unregisterActivityLifecycleCallbacks(second as RecreateWatcher)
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
        // Fetched once, oldest first, so lastOrNull finds the newest batch that touches each key.
        val batches = queue.allBatches()
        for ((key, stored) in docs) {
            // Documents that no pending batch touches get no overlay.
            val batch = batches.lastOrNull { key in it.keys() } ?: continue
            val local = batch.writes[key]
            // null means a delete or a missing document, so a pending delete of a document that is
            // not stored saves nothing.
            if (local != stored) overlays.save(key, batch.batchId, local)
        }
    }
}
