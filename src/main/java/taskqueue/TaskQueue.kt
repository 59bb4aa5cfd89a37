package taskqueue

/** Tasks waiting in order (tasks.QueuedTask), and the one in progress, if any. */
class TaskQueue {
    /**
     * Untyped, so callers cast what they take out.
     */
    val pending = ArrayList<Any>()
    var current: Any? = null
}
