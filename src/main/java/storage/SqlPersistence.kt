/*
 * Wraps one SQLiteDatabase as the store for documents, each user's pending writes and overlays,
 * the index and migration names, and creates the six tables on construction. Statements go through
 * execute with bound arguments and reads through Query cursors; inTransaction wraps a job in one
 * database transaction. mutationQueue rebuilds a user's pending batches from mutations rows into a
 * TxnRunner, and OverlayCache writes overlays keyed by user and path.
 */
package storage

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import auth.Account
import logging.DebugLog
import model.Batch
import model.DocKey
import txn.TxnRunner
import java.util.concurrent.Callable
import java.util.function.Consumer

/** Local storage on SQLite: stored documents, each user's pending batches and overlays, and the index. */
class SqlPersistence(private val db: SQLiteDatabase) {
    val documentCache = DocumentCache()

    /**
     * IF NOT EXISTS lets a second SqlPersistence on the same database keep the rows already there.
     */
    init {
        for (table in arrayOf(
            "data_migrations (migration_name TEXT PRIMARY KEY)",
            "mutation_queues (uid TEXT PRIMARY KEY)",
            "mutations (uid TEXT, batch_id INTEGER, path TEXT, contents TEXT)",
            "remote_documents (path TEXT PRIMARY KEY, contents TEXT)",
            "document_overlays (uid TEXT, path TEXT, batch_id INTEGER, contents TEXT, PRIMARY KEY (uid, path))",
            "index_entries (path TEXT PRIMARY KEY)"
        )) db.execSQL("CREATE TABLE IF NOT EXISTS $table")
    }

    /** Runs job in one transaction, committed only when it returns. */
    fun <T> inTransaction(name: String, job: Callable<T>): T {
        DebugLog.write("SqlPersistence", "Starting transaction: %s", 1, arrayOf(name))
        db.beginTransaction()
        try {
            // The transaction is marked successful only after job returns. If job throws,
            // endTransaction rolls it back and the exception passes on to the caller.
            return job.call().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    fun query(sql: String, vararg args: String) = Query(sql, args)

    /** Runs a statement and gives the number of rows it changed. */
    fun execute(sql: String, vararg args: Any?): Int = db.compileStatement(sql).use { statement ->
        args.forEachIndexed { index, value -> DatabaseUtils.bindObjectToProgram(statement, index + 1, value) }
        // Arguments bind at index + 1 because SQLite parameters are numbered from 1; use closes
        // the statement even if binding or running it throws.
        statement.executeUpdateDelete()
    }

    /** The user's pending batches, oldest first. */
    fun mutationQueue(user: Account, indexManager: IndexBackfill): TxnRunner {
        val batches = LinkedHashMap<Int, Batch>()
        // ORDER BY batch_id plus insertion order keeps batches oldest first. For rows (3, a), (3,
        // b) and (5, a), batch 3 gets a and b, then batch 5 gets a. A repeated path within a batch
        // keeps its last row.
        query("SELECT batch_id, path, contents FROM mutations WHERE uid = ? ORDER BY batch_id", user.uid).forEach {
            batches.getOrPut(it.getInt(0)) { Batch(it.getInt(0), LinkedHashMap()) }.writes[DocKey(it.getString(1))] = it.getString(2)
        }
        // This TxnRunner has no remote, update function or queue; it serves only as the list of
        // batches.
        return TxnRunner(null, null, null, ArrayList(batches.values))
    }

    fun indexManager(user: Account) = IndexBackfill(this)

    fun overlayCache(user: Account) = OverlayCache(user.uid)

    inner class Query(private val sql: String, private val args: Array<out String>) {
        fun startCursor(): Cursor = db.rawQuery(sql, args)

        // use closes the cursor even when the consumer throws.
        fun forEach(consumer: Consumer<Cursor>) = startCursor().use { while (it.moveToNext()) consumer.accept(it) }
    }

    /**
     * Runs one query per key, and a key with no row maps to null.
     */
    inner class DocumentCache {
        /** Each key's stored contents, null where there is no such document. */
        fun getAll(keys: Collection<DocKey>): Map<DocKey, String?> = keys.associateWith { key ->
            query("SELECT contents FROM remote_documents WHERE path = ?", key.path).startCursor()
                .use { if (it.moveToFirst()) it.getString(0) else null }
        }
    }

    inner class OverlayCache(private val uid: String) {
        /**
         * The (uid, path) primary key with OR REPLACE keeps one overlay per user and path, so a
         * later save replaces the batch id and contents. Null contents are stored as NULL.
         */
        fun save(key: DocKey, batchId: Int, contents: String?) = execute(
            "INSERT OR REPLACE INTO document_overlays (uid, path, batch_id, contents) VALUES (?, ?, ?, ?)",
            uid, key.path, batchId, contents)
    }
}
