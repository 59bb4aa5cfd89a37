package events

import android.os.SystemClock
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import remote.BaseStream
import session.TxnSession
import storage.LocalRepository
import storage.LruCollector
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList

/** Hears each event: its time, its id and the callback kind that ListenerAction names. */
fun interface EventListener {
    fun onEvent(eventTime: Long, eventId: Int, callback: Int)
}

/** The listener callback an event goes to (12: released). */
class ListenerAction(val kind: Int)

/** The collector's listeners; release drops them all. */
class ListenerSet : CopyOnWriteArrayList<EventListener>() {
    /**
     * Clears in place. A sendEvent already iterating keeps its own snapshot and still reaches
     * every listener.
     */
    fun release() = clear()
}

/** Sends events to its listeners, stamped with the time since boot. */
class EventCollector {
    /**
     * Copy-on-write lets listeners be added or removed during sendEvent without
     * ConcurrentModificationException.
     */
    val listeners = ListenerSet()

    /**
     * Milliseconds since boot, counting deep sleep and unaffected by wall-clock changes.
     */
    fun currentEventTime() = SystemClock.elapsedRealtime()

    fun sendEvent(eventTime: Long, eventId: Int, action: ListenerAction) {
        // Listeners hear events in the order they were added. One that throws stops the rest.
        for (listener in listeners) listener.onEvent(eventTime, eventId, action.kind)
    }
}

/**
 * 15: as a transaction Task's listener, commits what the session (second) wrote once the Task succeeds.
 * 19: as a transaction body, collects garbage with the collector (second) in the repository (first).
 */
class PairCallback(private val kind: Int, private val first: Any?, private val second: Any?) : OnCompleteListener<Any?>, Callable<Any?> {
    override fun onComplete(task: Task<Any?>) {
        // A failed or cancelled Task leaves the session's writes uncommitted.
        if (task.isSuccessful) (second as TxnSession).commit()
    }

    /**
     * The casts throw ClassCastException if the object was built for another kind.
     */
    override fun call(): Any? = (second as LruCollector).collect((first as LocalRepository).persistence)
}

/** Called when its stream opens. */
class OpenCallback(val stream: BaseStream)
