package idle

/** Hosts the idle work; DispatchRunnable only checks that it got one. */
class IdleHost
