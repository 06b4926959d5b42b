/*
 * Models a camera session: its resources, which are lists and a reference count guarded by a lock
 * object, its pending futures, and the thread and executor it runs on. ExecutorHolder forwards
 * work to an executor service.
 */
package image

import android.os.HandlerThread
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

typealias ClosableImage = capture.ClosableImage

class CameraSession(@JvmField val state: SessionState, @JvmField val thread: HandlerThread?, @JvmField val executor: Executor)

class SessionState(@JvmField val resources: SessionResources, @JvmField val tasks: SessionTasks)

class SessionResources {
    @JvmField
    val lock = Any()

    @JvmField
    val images: MutableList<Any?> = ArrayList()

    @JvmField
    val textures: MutableList<Any?> = ArrayList()

    @JvmField
    val readers: MutableList<Any?> = ArrayList()

    @JvmField
    val surfaces: MutableList<Any?> = ArrayList()

    @JvmField
    var refCount = 0
}

class SessionTasks {
    @JvmField
    val futures: MutableList<Future<*>> = ArrayList()

    fun cancelAll() {
        // cancel(true) may interrupt a running task; futures that already completed are left as
        // they are.
        futures.forEach { it.cancel(true) }
        // Clearing after cancelling keeps a later call from cancelling the same futures again.
        futures.clear()
    }
}

class ExecutorHolder(@JvmField val service: ExecutorService) : Executor {
    @JvmField
    val lock = Any()

    override fun execute(command: Runnable) = service.execute(command)
}

interface ImageCloseable {
    fun close()
}

class CapturedImage

class ImageSession

interface ImageDispatcher {
    fun dispatchResult(event: ResultEvent)
}

class ResultEvent
