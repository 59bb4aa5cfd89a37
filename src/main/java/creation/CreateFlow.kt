package creation

import android.os.OutcomeReceiver
import errors.SelectorException

/** Creates a credential through the selector UI and answers the caller's callback. */
class CreateFlow(private val callback: OutcomeReceiver<Any?, SelectorException>) {
    /**
     * Gives back the callback it was built with.
     */
    fun callback() = callback
}
