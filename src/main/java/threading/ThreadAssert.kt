/*
 * Throws IllegalStateException when called off the main looper's thread.
 */
package threading

import android.os.Looper

object ThreadAssert {
    @JvmStatic
    fun assertMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }
}
