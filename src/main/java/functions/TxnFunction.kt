package functions

import com.google.android.gms.tasks.Task
import session.TxnSession

/** The caller's transaction body: writes through the session and answers with a Task. */
fun interface TxnFunction {
    /**
     * Answers with a Task, so the body may finish asynchronously.
     */
    fun apply(session: TxnSession): Task<*>
}
