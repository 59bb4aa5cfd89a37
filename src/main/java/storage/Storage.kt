package storage

import android.database.Cursor
import java.util.function.Consumer

/** Adds to the index every stored document not in it yet. */
class IndexBackfill(val persistence: SqlPersistence) {
    /**
     * Already indexed paths are skipped, so a second run with no new documents inserts 0 rows.
     */
    fun backfill() = persistence.execute(
        "INSERT INTO index_entries (path) SELECT path FROM remote_documents WHERE path NOT IN (SELECT path FROM index_entries)")

    companion object {
        // 60 seconds.
        const val delayMs = 60_000L
    }
}

class LocalRepository(val persistence: SqlPersistence)

class GcResult(val documentsRemoved: Int)

/** Keeps the maxDocuments most recently written documents and removes the rest. */
class LruCollector(private val maxDocuments: Int) {
    /**
     * Keeps the rows with the highest rowids. With 5 rows and a maximum of 3, 2 go. LIMIT 0
     * removes all, and in SQLite a negative limit keeps all.
     */
    fun collect(persistence: SqlPersistence) = GcResult(persistence.execute(
        "DELETE FROM remote_documents WHERE rowid NOT IN (SELECT rowid FROM remote_documents ORDER BY rowid DESC LIMIT ?)",
        maxDocuments))

    companion object {
        // 5 minutes.
        const val gcDelayMs = 300_000L
    }
}

/** 1: sets box[0] when the row names the BUILD_OVERLAYS migration. */
class FlagConsumer(private val box: Array<Boolean>, private val kind: Int) : Consumer<Cursor> {
    override fun accept(row: Cursor) {
        // Only reads column 0 and only ever sets true, so callers must start box[0] false.
        if (row.getString(0) == "BUILD_OVERLAYS") box[0] = true
    }
}
