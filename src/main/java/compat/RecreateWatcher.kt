package compat

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Watches an activity that older SDKs relaunch without stopping it: when it pauses during the
 * relaunch (its token handed in) and has not stopped, stops it through the reflected method.
 */
class RecreateWatcher(private var activity: Activity?) : Application.ActivityLifecycleCallbacks {
    var token: Any? = null

    override fun onActivityPaused(paused: Activity) {
        // Nothing happens until a token is handed in, as PostedTask kind 1 does.
        val token = token ?: return
        // Identity check, so only the watched instance counts.
        if (paused !== activity) return
        // Cleared before posting, so a later pause or stop cannot start a second reflected stop.
        activity = null
        // Read now, while the paused activity still holds its thread.
        val thread = RecreateSupport.mainThreadField.get(paused)
        // Posted at the front, so the stop runs before main-thread messages already queued.
        RecreateSupport.mainHandler.postAtFrontOfQueue {
            val stopThreeArg = RecreateSupport.stopThreeArgMethod
            // Uses the three-argument variant where present, otherwise the two-argument one.
            if (stopThreeArg != null) stopThreeArg.invoke(thread, token, false, "recreate")
            else RecreateSupport.stopTwoArgMethod.invoke(thread, token, false)
        }
    }

    // A stop that the framework sends itself makes the reflected one unneeded.
    override fun onActivityStopped(stopped: Activity) {
        if (stopped === activity) activity = null
    }

    override fun onActivityCreated(created: Activity, state: Bundle?) = Unit
    override fun onActivityStarted(started: Activity) = Unit
    override fun onActivityResumed(resumed: Activity) = Unit
    override fun onActivitySaveInstanceState(saved: Activity, state: Bundle) = Unit
    override fun onActivityDestroyed(destroyed: Activity) = Unit
}
