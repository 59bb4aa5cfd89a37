package model

data class DocKey(val path: String)

/** A batch of writes, each a document's new contents (null deletes it). */
class Batch(val batchId: Int, val writes: MutableMap<DocKey, String?>) {
    /**
     * A live view of the writes' keys, not a copy.
     */
    fun keys() = writes.keys
}
