package controls

import android.text.format.DateUtils
import android.widget.TextView
import player.PlayerCore

/** Shows the player's elapsed time as m:ss. */
class ControlPanel(private val player: PlayerCore, private val position: TextView) {
    fun refresh() {
        // Integer division drops part-seconds, so 61,999 ms shows as 1:01.
        position.text = DateUtils.formatElapsedTime(player.elapsedMs / 1000)
    }
}
