// Stand-in for the org.jetbrains.anko library (Anko Commons), which no registry serves: doAsync,
// AnkoAsyncContext and uiThread, as the app's presenters and adapters call them.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * What a [doAsync] task runs in: a weak reference to the object that started it, so that a
 * presenter or view that is gone by the time the work ends is not kept alive, nor called back.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Background threads for [doAsync]; daemon threads, so they never keep the process alive. */
private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] on a background thread. An exception thrown by the task is logged and ends it.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("doAsync", "background task failed", e)
        }
    }
}

/**
 * Runs [f] with the object that started the task on the main thread, at once when called there,
 * else posted to it. Returns false, and runs nothing, when that object has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}
