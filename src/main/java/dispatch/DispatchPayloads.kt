package dispatch

import scheduling.WorkerQueue
import storage.LocalRepository
import storage.LruCollector
import java.util.concurrent.ScheduledFuture

/** Starts the engine through its loader. */
class LoaderInitTask(val loader: EngineLoader)

/** Loads the engine's native side through its FlutterJNI. */
class EngineLoader(val flutterJni: io.flutter.embedding.engine.FlutterJNI)

/** Collects garbage in the store every LruCollector.gcDelayMs; task is the next run. */
class GcScheduler(val store: LocalRepository, val collector: LruCollector, val queue: WorkerQueue) {
    var hasRun = false
    /**
     * Null while no run is scheduled. Holding the future lets the run be cancelled.
     */
    var task: ScheduledFuture<*>? = null
}
