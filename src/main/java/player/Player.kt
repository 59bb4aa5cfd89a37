package player

/** The player's clock since the last expiry check, and the holder of its current state. */
class PlayerCore {
    /**
     * In milliseconds. ControlPanel shows it in whole seconds.
     */
    var elapsedMs = 0L
    val holder = StateHolder()
}

class StateHolder {
    var current: Any? = null
}

class PlayerState {
    var expired = false
}
