package ly.img.android.pesdk.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object ThreadUtils {

    /**
     * A daemon thread, so pending tasks never keep the process alive.
     */
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "ThreadUtils worker").apply { isDaemon = true } }
    private val pendingTasks = ConcurrentHashMap<String, ReplaceThreadRunnable>()

    /**
     * [invoke] runs [run] on the worker thread. A task of the same id that has not started yet is
     * replaced, so only the latest runs.
     */
    abstract class ReplaceThreadRunnable(private val id: String) : Runnable {

        fun invoke() {
            // Only the first invoke while an id is pending schedules a run. Later ones only swap
            // the entry, so that run takes the latest.
            if (pendingTasks.put(id, this) == null) {
                worker.execute { pendingTasks.remove(id)?.run() }
            }
        }
    }
}
