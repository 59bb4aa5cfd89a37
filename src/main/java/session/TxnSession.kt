package session

import remote.Backend

/** Collects a transaction's writes; commit sends them to the backend at once. */
class TxnSession(private val backend: Backend) {
    private val writes = LinkedHashMap<String, Any?>()

    fun set(key: String, value: Any?) {
        // A second set to the same key replaces the value but keeps its first position.
        writes[key] = value
    }

    fun commit() = backend.commit(writes)
}
