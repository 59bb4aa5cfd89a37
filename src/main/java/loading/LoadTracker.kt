package loading

/** How many loads are in progress. */
class LoadTracker {
    /**
     * A plain field with no locking, so updates belong on one thread.
     */
    var activeCount = 0
}
