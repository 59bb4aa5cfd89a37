package jobs

import storage.IndexBackfill
import java.util.concurrent.Callable

/** 26: the backfill of the bound index backfiller, giving the count written. */
class BoundJob(private val target: Any?, private val kind: Int) : Callable<Any?> {
    /**
     * Gives the number of index rows inserted. target must be an IndexBackfill.
     */
    override fun call(): Any? = (target as IndexBackfill).backfill()
}
