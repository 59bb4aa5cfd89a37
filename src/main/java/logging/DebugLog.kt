package logging

import android.util.Log

object DebugLog {
    /** Logs format with args under tag: level 1 as debug, higher as a warning. */
    fun write(tag: String, format: String, level: Int, args: Array<out Any?>) {
        // Levels 0 and below also log as debug. The format must match args, or String.format
        // throws.
        Log.println(if (level <= 1) Log.DEBUG else Log.WARN, tag, String.format(format, *args))
    }
}
