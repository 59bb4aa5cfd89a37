/*
 * Robolectric tests for DispatchRunnable, which takes a payload and an integer kind and, on run(),
 * acts on the payload in a way chosen by the kind. Each test builds a payload for one or a few
 * kinds, runs it through run(), and checks the side effects on that payload. Kinds that touch
 * storage share the test's SQLite-backed SqlPersistence and WorkerQueue, and rows() and
 * storeDocuments() read and seed its tables.
 */
package dispatch

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.HandlerThread
import android.os.Looper
import android.os.OutcomeReceiver
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import backfill.BackfillScheduler
import codec.CodecCallback
import com.google.android.gms.tasks.Tasks
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.banners.BannerView
import errors.SelectorException
import events.EventCollector
import events.OpenCallback
import io.flutter.embedding.engine.FlutterJNI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import remote.Backend
import remote.BaseStream
import remote.OnlineTracker
import remote.StreamState
import scheduling.WorkerQueue
import storage.IndexBackfill
import storage.LocalRepository
import storage.LruCollector
import storage.SqlPersistence
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val queue = WorkerQueue()
    /**
     * create(null) opens an in-memory database, so each test starts empty, and close() drops it
     * after the test.
     */
    private val db = SQLiteDatabase.create(null)
    private val persistence = SqlPersistence(db)

    @After
    fun close() = db.close()

    private fun run(payload: Any?, kind: Int) = DispatchRunnable(payload, kind).run()

    /**
     * Runs block on the queue's executor and waits for it; the kind 9 and kind 20 tests use this
     * to run on that queue or to wait for it.
     */
    private fun onQueue(block: () -> Unit) = queue.executor.submit(block).get()

    /**
     * Gives one string per row with the columns joined by commas, for example "u1,a,2,y".
     */
    private fun rows(sql: String) = ArrayList<String>().also { rows ->
        persistence.query(sql).forEach { rows.add((0 until it.columnCount).joinToString(",") { i -> it.getString(i) }) }
    }

    private fun storeDocuments(vararg paths: String) {
        // Stored contents are the path plus "-stored", so path "b" holds "b-stored".
        for (path in paths) persistence.execute("INSERT INTO remote_documents (path, contents) VALUES (?, ?)", path, "$path-stored")
    }

    @Test
    fun kind0PrefetchesTheEngineFonts() {
        val jni = FlutterJNI()
        run(LoaderInitTask(EngineLoader(jni)), 0)
        assertEquals(1, jni.fontManagerPrefetches)
    }

    @Test
    fun kind1RecreatesUnlessFinishing() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val first = controller.get()
        // The test idles the main looper before checking for a new instance, and a finishing
        // activity is expected to stay the same instance.
        run(first, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(first, controller.get())
        val second = controller.get()
        second.finish()
        run(second, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(second, controller.get())
        assertNotNull(compat.RecreateSupport.tokenField)
        assertNull(compat.RecreateSupport.relaunchMethod)
    }

    @Test
    fun kind2ChecksOnlyTheType() {
        run(idle.IdleHost(), 2)
        // Kind 2 only casts the payload: IdleHost passes and a plain object throws
        // ClassCastException.
        assertThrows(ClassCastException::class.java) { run(Any(), 2) }
    }

    @Test
    fun kind3SendsReleaseThenDropsListeners() {
        val collector = EventCollector()
        val heard = ArrayList<List<Long>>()
        collector.listeners.add { time, id, callback -> heard.add(listOf(time, id.toLong(), callback.toLong())) }
        run(collector, 3)
        // Expects one release event with the current event time, id 1028 and callback 12. The
        // listeners are dropped afterwards, so the later sendEvent is not heard.
        assertEquals(listOf(listOf(collector.currentEventTime(), 1028L, 12L)), heard)
        collector.sendEvent(0, 1, events.ListenerAction(1))
        assertEquals(1, heard.size)
    }

    @Test
    fun adSdkKinds() {
        val nativeAd = LevelPlayNativeAd()
        run(nativeAd, 4)
        val latch = CountDownLatch(1)
        run(latch, 25)
        var token: String? = "unset"
        run(com.unity3d.ads.IUnityAdsTokenListener { token = it }, 26)
        val bidding = BiddingBaseManager()
        run(bidding, 27)
        val show = ShowOperationState()
        run(show, 28)
        val banner = BannerView()
        run(banner, 29)
        // Kind -1 on the banner counts a second call, so banner.calls ends at 2, and the token
        // callback is expected to receive null.
        run(banner, -1)
        assertEquals(listOf(1, 1, 1, 2), listOf(nativeAd.calls, bidding.calls, show.calls, banner.calls))
        assertEquals(0, latch.count)
        assertNull(token)
    }

    @Test
    fun kind5ExpiresAfterFiveMinutes() {
        val core = player.PlayerCore()
        val state = player.PlayerState()
        core.holder.current = state
        // Five minutes is 300,000 ms. One millisecond less leaves the state unexpired, while the
        // exact limit expires it and resets the elapsed time to 0.
        core.elapsedMs = 299_999
        run(core, 5)
        assertFalse(state.expired)
        core.elapsedMs = 300_000
        run(core, 5)
        assertTrue(state.expired)
        assertEquals(0, core.elapsedMs)
    }

    @Test
    fun kind6RefreshesThePanel() {
        val core = player.PlayerCore().apply { elapsedMs = 65_000 }
        val position = TextView(RuntimeEnvironment.getApplication())
        run(controls.ControlPanel(core, position), 6)
        // 65,000 ms is 65 s, shown as minutes:seconds "01:05".
        assertEquals("01:05", position.text.toString())
    }

    @Test
    fun kind7FlushesAtExactlyZero() {
        val callback = CodecCallback().apply { pendingFlushCount = 2; queuedBuffers.add(4) }
        // Starting from count 2, the first run leaves buffer 4 queued, the second clears the
        // buffers and the third records an IllegalStateException. After shutDown is set, the count
        // reads -1.
        run(callback, 7)
        assertEquals(listOf(4), callback.queuedBuffers.toList())
        run(callback, 7)
        assertTrue(callback.queuedBuffers.isEmpty())
        run(callback, 7)
        assertTrue(callback.internalError is IllegalStateException)
        callback.shutDown = true
        run(callback, 7)
        assertEquals(-1, callback.pendingFlushCount)
    }

    @Test
    fun kind8DrainsUntilATaskIsCurrent() {
        val queued = taskqueue.TaskQueue()
        val ran = ArrayList<Int>()
        queued.pending.add(tasks.QueuedTask { ran.add(1) })
        queued.pending.add(tasks.QueuedTask { ran.add(2); queued.current = "busy" })
        queued.pending.add(tasks.QueuedTask { ran.add(3) })
        // Tasks run in order until one sets current. That task leaves the queue too, so only the
        // third remains unrun.
        run(queued, 8)
        assertEquals(listOf(1, 2), ran)
        assertEquals(1, queued.pending.size)
    }

    @Test
    fun kind9CommitsOnlyWhenTheTaskSucceeds() {
        val backend = Backend()
        val link = net.RemoteLink(backend)
        run(txn.TxnRunner(link, { it.set("a", 1); Tasks.forResult(null) }, queue), 9)
        run(txn.TxnRunner(link, { it.set("b", 2); Tasks.forException<Any>(Exception()) }, queue), 9)
        // The no-op on the queue waits for the work both runners queued. Only "a", whose task
        // succeeded, reaches the backend.
        onQueue {}
        assertEquals(mapOf("a" to 1), backend.documents)
    }

    @Test
    fun kind10CompletesWithNull() {
        val sink = results.ResultSink()
        run(sink, 10)
        assertTrue(sink.isDone)
        assertNull(sink.get())
    }

    @Test
    fun kind11QuitsTheThread() {
        val thread = HandlerThread("quits").apply { start() }
        thread.looper
        // Reading looper waits until the thread's looper exists, so kind 11 has a looper to quit;
        // join then allows up to 5 s.
        run(thread, 11)
        thread.join(5000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun kind12BackfillsAndReschedules() {
        storeDocuments("a", "b")
        val scheduler = BackfillScheduler(IndexBackfill(persistence), queue)
        run(scheduler, 12)
        assertEquals(listOf("a", "b"), rows("SELECT path FROM index_entries ORDER BY path"))
        assertTrue(ShadowLog.getLogsForTag("IndexBackfiller").any { it.msg == "Documents written: 2" })
        // The next backfill must be scheduled about IndexBackfill.delayMs ahead, with 5 s of
        // slack. Cancelling the task keeps it from running after the test.
        assertTrue(scheduler.task!!.getDelay(TimeUnit.MILLISECONDS) > IndexBackfill.delayMs - 5000)
        scheduler.task!!.cancel(false)
    }

    @Test
    fun kind13CollectsGarbageAndReschedules() {
        storeDocuments("old", "new")
        val scheduler = GcScheduler(LocalRepository(persistence), LruCollector(1), queue)
        run(scheduler, 13)
        // With LruCollector(1) and two stored documents, only "new", the later insert, survives.
        assertEquals(listOf("new"), rows("SELECT path FROM remote_documents"))
        assertTrue(scheduler.hasRun)
        assertTrue(scheduler.task!!.getDelay(TimeUnit.MILLISECONDS) > LruCollector.gcDelayMs - 5000)
        scheduler.task!!.cancel(false)
    }

    @Test
    fun kind14BuildsOverlaysOnlyWhenTheMigrationIsPending() {
        storeDocuments("a", "b")
        persistence.execute("INSERT INTO mutation_queues (uid) VALUES (?)", "u1")
        val write = "INSERT INTO mutations (uid, batch_id, path, contents) VALUES (?, ?, ?, ?)"
        persistence.execute(write, "u1", 1, "a", "x")
        persistence.execute(write, "u1", 2, "a", "y")
        persistence.execute(write, "u1", 2, "b", "b-stored")
        val task = migration.MigrationTask(persistence)
        run(task, 14)
        // data_migrations has no BUILD_OVERLAYS row yet, so kind 14 writes no overlays.
        assertTrue(rows("SELECT uid FROM document_overlays").isEmpty())

        persistence.execute("INSERT INTO data_migrations (migration_name) VALUES (?)", "BUILD_OVERLAYS")
        run(task, 14)
        // Builds the overlays for u1. Path "a" takes batch 2's "y" over batch 1's "x", while "b",
        // whose mutation matches its stored contents, gets no overlay. The migration row is
        // removed afterwards.
        assertEquals(listOf("u1,a,2,y"), rows("SELECT uid, path, batch_id, contents FROM document_overlays"))
        assertTrue(rows("SELECT migration_name FROM data_migrations").isEmpty())
    }

    @Test
    fun kind15UpdatesTheViews() {
        // Measuring and laying out clears the pending layout request, so the later true comes from
        // kind 15 calling requestLayout through ViewUpdater.
        val view = View(RuntimeEnvironment.getApplication()).apply { measure(0, 0); layout(0, 0, 1, 1) }
        assertFalse(view.isLayoutRequested)
        run(views.ViewUpdater(listOf(view)), 15)
        assertTrue(view.isLayoutRequested)
    }

    @Test
    fun kind16OpensTheStreamWithOneHealthTimer() {
        val stream = BaseStream(queue).apply { backoff.currentDelayMs = 800 }
        run(OpenCallback(stream), 16)
        assertEquals(StreamState.Open, stream.state)
        // Opening sets the state to Open and keeps the backoff delay, and a second open reuses the
        // same health timer. StreamTask kind 1 then marks the stream Healthy and resets the
        // backoff to 0.
        assertEquals(800, stream.backoff.currentDelayMs)
        val timer = stream.healthTimer
        assertNotNull(timer)
        run(OpenCallback(stream), 16)
        assertSame(timer, stream.healthTimer)
        timer!!.cancel(false)
        remote.StreamTask(stream, 1).run()
        assertEquals(StreamState.Healthy, stream.state)
        assertEquals(0, stream.backoff.currentDelayMs)
    }

    @Test
    fun kind17GoesOfflineOnlyFromState1() {
        val tracker = OnlineTracker().apply { timer = queue.schedule(scheduling.TimerKind.HEALTH_CHECK_TIMEOUT, 60_000, Runnable {}) }
        // From its initial state with a pending timer, the tracker drops the timer, moves to state
        // 3 and logs the timeout. From state 2 it throws AssertionError and keeps state 2.
        run(tracker, 17)
        assertNull(tracker.timer)
        assertEquals(3, tracker.state)
        assertTrue(ShadowLog.getLogsForTag("OnlineTracker").any { it.msg.startsWith("Backend didn't respond") })
        val online = OnlineTracker().apply { state = 2 }
        assertThrows(AssertionError::class.java) { run(online, 17) }
        assertEquals(2, online.state)
    }

    @Test
    fun kind18DeliversNull() {
        var result: Any? = "unset"
        // Starting from "unset" proves the callback ran and was given null.
        run(credentials.CredentialCallback { result = it }, 18)
        assertNull(result)
    }

    @Test
    fun kind19RethrowsMemoryErrorsAndWrapsTheRest() {
        val oom = OutOfMemoryError()
        // An OutOfMemoryError is thrown again as a new one that wraps it, with an out-of-memory
        // message. Other throwables come back wrapped in RuntimeException, and null gives a
        // RuntimeException with no cause.
        val rethrown = assertThrows(OutOfMemoryError::class.java) { run(oom, 19) }
        assertSame(oom, rethrown.cause)
        assertTrue(rethrown.message!!.contains("ran out of memory"))
        val cause = IllegalStateException()
        assertSame(cause, assertThrows(RuntimeException::class.java) { run(cause, 19) }.cause)
        assertNull(assertThrows(RuntimeException::class.java) { run(null, 19) }.cause)
    }

    @Test
    fun kind20RunsTheJobOnlyWhileScheduled() {
        var runs = 0
        val job = timers.DelayedJob(queue) { runs++ }
        job.future = queue.schedule(scheduling.TimerKind.HEALTH_CHECK_TIMEOUT, 60_000, Runnable {})
        // On the queue, the first run fires the job and clears future, and the second finds no
        // future and skips the job. Off the queue, the run throws IllegalStateException.
        onQueue { run(job, 20) }
        onQueue { run(job, 20) }
        assertEquals(1, runs)
        assertNull(job.future)
        assertThrows(IllegalStateException::class.java) { run(job, 20) }
    }

    @Test
    fun kinds21And23ReportTheLaunchFailure() {
        val errors = ArrayList<String?>()
        val receiver = object : OutcomeReceiver<Any?, SelectorException> {
            override fun onResult(result: Any?) = Unit
            override fun onError(error: SelectorException) { errors.add(error.message) }
        }
        run(retrieval.GetFlow(receiver), 21)
        run(creation.CreateFlow(receiver), 23)
        assertEquals(2, errors.size)
        // Kinds 21 and 23 each report one error that names the need for an Activity-based context.
        assertTrue(errors.all { it!!.contains("Activity-based context") })
    }

    @Test
    fun kind22PausesAndStopsInOrder() {
        val owner = ProcessLifecycleOwner().apply { registry.currentState = Lifecycle.State.RESUMED; resumedCounter = 1 }
        // The counters decide the step. Resumed 1 keeps RESUMED; resumed 0 with started 1 pauses
        // to STARTED without a stop; both at 0 move to CREATED and send stop.
        run(owner, 22)
        assertEquals(Lifecycle.State.RESUMED, owner.registry.currentState)
        owner.resumedCounter = 0
        owner.startedCounter = 1
        run(owner, 22)
        assertEquals(Lifecycle.State.STARTED, owner.registry.currentState)
        assertFalse(owner.stopSent)
        owner.startedCounter = 0
        run(owner, 22)
        assertEquals(Lifecycle.State.CREATED, owner.registry.currentState)
        assertTrue(owner.stopSent)
    }

    @Test
    fun kind24CountsALoadDown() {
        val tracker = loading.LoadTracker().apply { activeCount = 2 }
        // Kind 24 lowers activeCount by one, from 2 to 1.
        run(tracker, 24)
        assertEquals(1, tracker.activeCount)
    }
}
