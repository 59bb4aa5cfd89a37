/*
 * Runs one short action chosen by an integer kind on one untyped payload: run() casts the payload
 * to the type that kind expects and hands it to a scheduler, stream, codec callback, lifecycle
 * owner, task queue or library static method. Callers choose the action by constructing it with
 * the matching kind. A payload of the wrong type fails its cast with ClassCastException when the
 * task runs. Two kinds, index backfill and garbage collection, reschedule themselves: each builds
 * a fresh DispatchRunnable with the same kind and scheduler, gives it to the worker queue and
 * stores the returned future on the scheduler.
 */
package dispatch

import backfill.BackfillScheduler

import common.LocalDocuments

import idle.IdleHost

import controls.ControlPanel

import txn.TxnRunner

import net.RemoteLink

import player.PlayerState

import functions.TxnFunction

import session.TxnSession

import storage.SqlPersistence
import storage.LocalRepository
import storage.GcResult
import storage.LruCollector

import remote.Backend
import remote.StreamState

import android.app.Activity
import android.os.Build
import android.os.HandlerThread

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import loading.LoadTracker

import com.google.android.gms.tasks.Task
import com.ironsource.environment.thread.IronSourceThreadManager
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.unity3d.ads.IUnityAdsTokenListener
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.banners.BannerView

import io.flutter.embedding.engine.FlutterJNI

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture

import logging.DebugLog

/**
 * Both fields are JvmField, so Java code reads payload and kind as plain fields; neither changes
 * after construction.
 */
class DispatchRunnable(
    @JvmField val payload: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Dispatch depends only on kind. Any value not listed, including negatives and 29 upward, ends
     * in the banner branch and its cast.
     */
    override fun run() {
        when (kind) {
            0 -> prefetchFonts()
            1 -> recreateActivity()
            2 -> checkIdleHost()
            3 -> releaseEvents()
            4 -> runNativeAdTask()
            5 -> expirePlayer()
            6 -> refreshControls()
            7 -> finishFlush()
            8 -> drainQueue()
            9 -> startTransaction()
            10 -> completeEmpty()
            11 -> quitThread()
            12 -> backfillIndexes()
            13 -> collectGarbage()
            14 -> buildOverlays()
            15 -> updateViews()
            16 -> onStreamOpen()
            17 -> onOnlineTimeout()
            18 -> deliverEmptyResult()
            19 -> rethrowFatal()
            20 -> runDelayedJob()
            21 -> failGetLaunch()
            22 -> dispatchPauseAndStop()
            23 -> failCreateLaunch()
            24 -> decrementLoads()
            25 -> runLatchTask()
            26 -> runTokenTask()
            27 -> runBiddingTask()
            28 -> runShowStateTask()
            else -> runBannerTask()
        }
    }

    // kind=0 — FlutterJNI prefetchDefaultFontManager
    private fun prefetchFonts() {
        (((payload as LoaderInitTask).loader as EngineLoader).flutterJni as FlutterJNI).prefetchDefaultFontManager()
    }

    // kind=1 — Activity recreate workaround, falling back to a plain recreate
    private fun recreateActivity() {
        val activity = payload as Activity
        // A finishing activity is left as it is, with no recreate of either kind.
        if (activity.isFinishing) return
        val sdk = Build.VERSION.SDK_INT
        // touching the class runs its reflection lookups first
        compat.RecreateSupport.activityThreadClass
        // From P onward the plain platform recreate is used. Only older releases try the
        // reflective path.
        if (sdk < Build.VERSION_CODES.P) {
            // On O and O_MR1 the relaunch goes through the reflected relaunch method instead of
            // the platform recreate.
            val pauseResume = sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1
            val relaunchMethod = compat.RecreateSupport.relaunchMethod
            // Falls back when a needed reflected member is missing: the relaunch method on
            // O/O_MR1, or both stop-method variants on any release before P.
            if ((pauseResume && relaunchMethod == null) ||
                (compat.RecreateSupport.stopTwoArgMethod == null && compat.RecreateSupport.stopThreeArgMethod == null)) {
                activity.recreate()
            } else {
                try {
                    // Token and main thread are read reflectively. If either is null, control
                    // leaves the try and reaches the plain recreate at the end.
                    val token = compat.RecreateSupport.tokenField.get(activity)
                    if (token != null) {
                        val thread = compat.RecreateSupport.mainThreadField.get(activity)
                        if (thread != null) {
                            val application = activity.application
                            val watcher = compat.RecreateWatcher(activity)
                            // The watcher is registered before the relaunch so that lifecycle
                            // callbacks produced by it reach the watcher.
                            application.registerActivityLifecycleCallbacks(watcher)
                            val handler = compat.RecreateSupport.mainHandler
                            // This first task is posted to the main handler with the watcher and
                            // token before the relaunch runs.
                            handler.post(common.PostedTask(1, watcher, token, false))
                            try {
                                if (pauseResume) {
                                    relaunchMethod.invoke(thread, token, null, null, 0, false, null, null, false, false)
                                } else {
                                    activity.recreate()
                                }
                            } finally {
                                // Being in finally, the second task is posted on every way out of
                                // the relaunch, including a throw.
                                handler.post(common.PostedTask(2, application, watcher, false))
                            }
                            // Returning skips the trailing recreate. If the inner block throws,
                            // the catch swallows it and the plain recreate below still runs.
                            return
                        }
                    }
                } catch (e: Throwable) {
                    // any failure falls back to a plain recreate
                }
                activity.recreate()
            }
        } else {
            activity.recreate()
        }
    }

    // kind=2 — only checks the payload's type
    private fun checkIdleHost() {
        (payload as IdleHost).javaClass
    }

    // kind=3 — send event 1028 and release the listeners
    private fun releaseEvents() {
        val collector = payload as events.EventCollector
        // The event is sent before the listener set is released, so the listeners are still
        // present when it goes out.
        collector.sendEvent(collector.currentEventTime(), 1028, events.ListenerAction(12))
        collector.listeners.release()
    }

    // kind=4 — LevelPlayNativeAd.c
    private fun runNativeAdTask() {
        // The cast is to a nullable type, so a null payload reaches the library call as null.
        LevelPlayNativeAd.c(payload as LevelPlayNativeAd?)
    }

    // kind=5 — once 300000 ms have passed, flag the state and reset the counter
    private fun expirePlayer() {
        val engine = payload as player.PlayerCore
        // The test is inclusive: elapsedMs of 300000 or 300500 sets the flag and restarts the
        // count at 0, while 299999 changes nothing.
        if (engine.elapsedMs >= 300000L) {
            (engine.holder.current as PlayerState).expired = true
            engine.elapsedMs = 0L
        }
    }

    // kind=6 — refresh the control panel
    private fun refreshControls() {
        (payload as ControlPanel).refresh()
    }

    // kind=7 — pending flush countdown
    private fun finishFlush() {
        val callback = payload as codec.CodecCallback
        // The shutdown check, the decrement and the flush all happen under the callback's lock, so
        // they act on one consistent count.
        synchronized(callback.lock) {
            // After shutdown the count is left as it is.
            if (callback.shutDown) return
            callback.pendingFlushCount -= 1L
            // Only the last outstanding flush proceeds. With a count of 2, the first run leaves 1
            // and returns, and the second reaches 0 and flushes.
            if (callback.pendingFlushCount > 0L) return
            // A count below zero means more completions than requested flushes. The
            // IllegalStateException is stored as the internal error instead of thrown, and no
            // flush runs.
            if (callback.pendingFlushCount < 0L) {
                val e = IllegalStateException()
                // This is the same monitor already held, which JVM monitors allow a thread to
                // re-enter.
                synchronized(callback.lock) {
                    callback.internalError = e
                }
                return
            }
            callback.flushInternal()
        }
    }

    // kind=8 — run queued tasks while nothing is current
    private fun drainQueue() {
        while (true) {
            val queue = payload as taskqueue.TaskQueue
            val pending = queue.pending
            // Each pass re-reads the queue and stops once it is empty or a task is current, so a
            // task that sets current during its run ends the loop.
            if (pending.isEmpty() || queue.current != null) return
            val task = pending[0] as tasks.QueuedTask
            // The task runs before it is removed, so it stays at the head of pending while it
            // runs. If run throws, it stays queued.
            task.action.run()
            pending.removeAt(0)
        }
    }

    // kind=9 — apply the update function to a new session and listen for completion
    private fun startTransaction() {
        val runner = payload as TxnRunner
        val gateway = runner.remote as RemoteLink
        // The session is bound to the remote link's datastore, and the update function is applied
        // to it right away on this thread.
        val session = TxnSession(gateway.datastore as Backend)
        val update = runner.update as TxnFunction
        // The result must be a Task, or the cast below throws. The completion listener runs on the
        // worker queue's executor and receives both the runner and the session.
        val result = update.apply(session)
        (result as Task<Any?>).addOnCompleteListener(
            ((runner.queue as scheduling.WorkerQueue)).executor,
            events.PairCallback(15, runner, session))
    }

    // kind=10 — complete with a null value
    private fun completeEmpty() {
        val sink = payload as results.ResultSink
        sink.complete(null)
    }

    // kind=11 — HandlerThread.quit
    private fun quitThread() {
        val thread = payload as HandlerThread
        thread.quit()
    }

    // kind=12 — index backfill run, then reschedule
    private fun backfillIndexes() {
        val scheduler = payload as BackfillScheduler
        val backfiller = scheduler.backfiller as storage.IndexBackfill
        // The backfill runs inside one persistence transaction, and the Int it returns is logged
        // as the count of documents written.
        val count = backfiller.persistence.inTransaction("Backfill Indexes", jobs.BoundJob(backfiller, 26)) as Int
        DebugLog.write("IndexBackfiller", "Documents written: %s", 1, arrayOf(Integer.valueOf(count)))

        val backfillDelay = storage.IndexBackfill.delayMs
        val timerKind = scheduling.TimerKind.INDEX_BACKFILL
        // A new task of the same kind is scheduled after delayMs, so backfills repeat. If the
        // transaction throws, nothing is rescheduled.
        val delegate = DispatchRunnable(scheduler, 12)
        val future = (scheduler.queue as scheduling.WorkerQueue).schedule(timerKind, backfillDelay, delegate)
        // The scheduler keeps the future of the next run.
        scheduler.task = future
    }

    // kind=13 — garbage collection run, then reschedule
    private fun collectGarbage() {
        val scheduler = payload as GcScheduler
        val repository = scheduler.store as LocalRepository
        val collector = scheduler.collector as LruCollector
        val callback = events.PairCallback(19, repository, collector)
        val result = repository.persistence.inTransaction("Collect garbage", callback) as GcResult
        // hasRun is set only after the transaction returns. A throwing transaction leaves both it
        // and the schedule unchanged.
        scheduler.hasRun = true

        val gcDelay = LruCollector.gcDelayMs
        val timerKind = scheduling.TimerKind.GARBAGE_COLLECTION
        val delegate = DispatchRunnable(scheduler, 13)
        val future = (scheduler.queue as scheduling.WorkerQueue).schedule(timerKind, gcDelay, delegate)
        scheduler.task = future
    }

    // kind=14 — pending overlay migration: rebuild overlays for every user
    private fun buildOverlays() {
        // A one-element array lets the row consumer set the flag from inside forEach.
        val migrated = arrayOf(false)
        val persistence = (payload as migration.MigrationTask).persistence as SqlPersistence

        // Each migration_name row goes to the consumer holding the flag array. Nothing else sets
        // migrated[0], so if it stays false the method does nothing.
        persistence.query("SELECT migration_name FROM data_migrations")
            .forEach(storage.FlagConsumer(migrated, 1))


        if (migrated[0]) {
            // Uids are gathered into a set first, so the cursor is closed by use before any
            // per-user work, and each uid is handled once.
            val uids = HashSet<String>()
            val cursor = persistence.query("SELECT DISTINCT uid FROM mutation_queues").startCursor()
            cursor.use {
                while (it.moveToNext()) {
                    uids.add(it.getString(0))
                }
            }

            for (uid in uids) {
                val user = auth.Account(uid)

                val currentQueue = persistence.mutationQueue(user, persistence.indexManager(user))
                val keys = HashSet<model.DocKey>()
                // Keys from every mutation batch of the user are combined, so a key touched by
                // several batches is counted once.
                for (batch in (currentQueue as TxnRunner).allBatches() as ArrayList<model.Batch>) {
                    keys.addAll(batch.keys())
                }

                val currentOverlays = persistence.overlayCache(user)
                val indexes = persistence.indexManager(user)

                val documentCache = persistence.documentCache
                val localDocuments = LocalDocuments(documentCache, currentQueue, currentOverlays, indexes)
                // Overlays are recalculated for the documents those keys name and saved through
                // LocalDocuments, built from this user's queue, overlay cache and index manager.
                localDocuments.recalculateAndSave(documentCache.getAll(keys))
            }

            // The marker row is deleted only after every user has been processed. If an exception
            // stops the loop, the row stays.
            persistence.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS")
        }
    }

    // kind=15 — update the views
    private fun updateViews() {
        (payload as views.ViewUpdater).update()
    }

    // kind=16 — stream open → health-check timer
    private fun onStreamOpen() {
        val callback = payload as events.OpenCallback
        val stream = callback.stream as remote.BaseStream
        // The identity hash, printed in hex, tells stream instances apart in the log.
        DebugLog.write(stream.javaClass.simpleName,
            "(%x) Stream is open", 1, arrayOf(Integer.valueOf(System.identityHashCode(stream))))
        stream.state = StreamState.Open
        // The backoff is reset only when the health check finds the stream still open, so a
        // stream that fails right after opening keeps growing its reconnect delay.
        // The health timer is scheduled only when none is pending, so repeated opens do not stack
        // timers.
        if (stream.healthTimer == null) {
            val healthCheck = remote.StreamTask(stream, 1)
            val healthCheckDelay = remote.BaseStream.healthCheckDelayMs
            val timerKind = scheduling.TimerKind.HEALTH_CHECK_TIMEOUT
            val future = stream.queue.schedule(timerKind, healthCheckDelay, healthCheck)
            stream.healthTimer = future
        }
    }

    // kind=17 — online state timeout
    private fun onOnlineTimeout() {
        val tracker = payload as remote.OnlineTracker
        // The timer field is cleared first because this run is that timer firing. The assertion
        // then requires the tracker still to be in state 1 before it logs and moves to state 3.
        tracker.timer = null
        checks.Assertions.check("Timer should be canceled if we transitioned to a different state.",
            tracker.state == 1)
        tracker.log("Backend didn't respond within 10 seconds\n")
        tracker.changeState(3)
    }

    // kind=18 — deliver a null result
    private fun deliverEmptyResult() {
        (payload as credentials.CredentialCallback).onResult(null)
    }

    // kind=19 — rethrow OutOfMemoryError with message, wrap anything else
    private fun rethrowFatal() {
        // This never returns normally. An OutOfMemoryError is replaced by a new one carrying
        // guidance text, with the original as its cause. Any other throwable, or null, is wrapped
        // in a RuntimeException.
        val cause = payload as Throwable?
        if (cause is OutOfMemoryError) {
            val error = OutOfMemoryError(
                "Firestore (26.0.0) ran out of memory. " +
                        "Check your queries to make sure they are not loading an excessive amount of data.")
            error.initCause(cause)
            throw error
        }
        throw RuntimeException("Internal error in Cloud Firestore (26.0.0).", cause)
    }

    // kind=20 — run the delayed job if it is still scheduled
    private fun runDelayedJob() {
        val job = payload as timers.DelayedJob
        (job.queue as scheduling.WorkerQueue).checkThread()
        // Only a job whose future is still set runs. markDone comes before the task, so the job is
        // marked done even if the task throws.
        if ((job.future as ScheduledFuture<*>?) != null) {
            job.markDone()
            ((job.task as Runnable)).run()
        }
    }

    // kind=21 — selector UI launch error
    private fun failGetLaunch() {
        val flow = payload as retrieval.GetFlow
        // Kinds 21 and 23 differ only in the flow type whose callback receives this error.
        flow.callback().onError(
            errors.SelectorException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
    }

    // kind=22 — lifecycle pause/stop
    private fun dispatchPauseAndStop() {
        val owner = payload as ProcessLifecycleOwner
        // ON_PAUSE needs no resumed activity. ON_STOP also needs zero started and a pause already
        // sent, so stop never comes before pause. For example, resumed 0 and started 1 sends only
        // pause.
        val noneResumed = owner.resumedCounter == 0
        val registry = owner.registry
        if (noneResumed) {
            owner.pauseSent = true
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }
        if (owner.startedCounter == 0 && owner.pauseSent) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            owner.stopSent = true
        }
    }

    // kind=23 — selector UI launch error
    private fun failCreateLaunch() {
        val flow = payload as creation.CreateFlow
        flow.callback().onError(
            errors.SelectorException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
    }

    // kind=24 — loading counter decrement
    private fun decrementLoads() {
        val loader = payload as LoadTracker
        // The count has no lower bound, so 0 becomes -1.
        loader.activeCount = loader.activeCount - 1
    }

    // kind=25 — IronSourceThreadManager.c with the latch
    private fun runLatchTask() {
        IronSourceThreadManager.c(payload as CountDownLatch?)
    }

    // kind=26 — Unity IUnityAdsTokenListener callback
    private fun runTokenTask() {
        // A null listener is handed unchanged to the static method.
        val listener = payload as IUnityAdsTokenListener?
        UnityAdsImplementation.b(listener)
    }

    // kind=27 — Unity BiddingBaseManager.c
    private fun runBiddingTask() {
        // Like the other library kinds, this forwards the payload, possibly null, to a static
        // entry point.
        BiddingBaseManager.c(payload as BiddingBaseManager?)
    }

    // kind=28 — Unity ShowOperationState.a
    private fun runShowStateTask() {
        ShowOperationState.a(payload as ShowOperationState?)
    }

    // any other kind — Unity BannerView.a
    private fun runBannerTask() {
        // Reached for kind 29 and for every kind no other branch matches.
        BannerView.a(payload as BannerView?)
    }
}
