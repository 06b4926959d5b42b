/*
 * Holds a thread priority with an optional StrictMode policy, and a task completion source
 * completed with a result or an exception; setting it twice throws.
 */
package tasks

import android.os.StrictMode
import com.google.android.gms.tasks.TaskCompletionSource

class ThreadConfig(@JvmField val priority: Int, @JvmField val policy: StrictMode.ThreadPolicy?)

class TaskResultHolder {
    @JvmField
    val source = TaskCompletionSource<Any?>()

    fun setResult(v: Any?) = source.setResult(v)

    fun setError(e: Exception) = source.setException(e)
}
