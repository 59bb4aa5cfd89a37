package jobs

import storage.IndexBackfill
import java.util.concurrent.Callable

/** 26: the backfill of the index a, giving the count written. */
class BoundJob(private val a: Any?, private val kind: Int) : Callable<Any?> {
    override fun call(): Any? = (a as IndexBackfill).backfill()
}
