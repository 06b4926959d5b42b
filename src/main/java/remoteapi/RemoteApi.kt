/*
 * Defines the binder pieces of a remote call: a parcelable request carrying only its name, a
 * client holding an untyped service, a proxy built on the binder with DESCRIPTOR, and a callback
 * stub that settles a task.
 */
package remoteapi

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.tasks.TaskCompletionSource

interface ApiCallOwner

class ApiRequest(@JvmField val name: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
}

class ApiClient(private val service: Any?) {
    fun getService(): Any? = service
}

class ApiServiceProxy(binder: IBinder) : zaa(binder, DESCRIPTOR) {
    companion object {
        const val DESCRIPTOR = "remoteapi.IApiService"
    }
}

/** The service answers with a status code: 0 completes the task with null, any other fails it. */
class ResultCallbackStub(@JvmField val kind: Int, private val source: TaskCompletionSource<*>) : Binder(), IInterface {
    override fun asBinder(): IBinder = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // The status is the first int in the parcel; the transaction code and flags are not read.
        val status = data.readInt()
        @Suppress("UNCHECKED_CAST")
        val completion = source as TaskCompletionSource<Any?>
        if (status == 0) {
            // trySetResult returns false rather than throwing when the task is already complete,
            // so a repeated callback is ignored.
            completion.trySetResult(null)
        } else {
            // Status 3, for example, fails the task with "Remote call failed with status 3".
            completion.trySetException(IllegalStateException("Remote call failed with status $status"))
        }
        return true
    }
}
