/*
 * Queues launched requests, each keyed by its fragment's who string, and maps active fragments by
 * the same key. findActive returns null once a fragment is no longer in that map.
 */
package fragmenthost

import android.content.Intent
import java.util.ArrayDeque

class HostManagerImpl {
    @JvmField
    val launchedRequests = ArrayDeque<LaunchedRequest>()

    @JvmField
    val store = FragmentStore()
}

class FragmentStore {
    @JvmField
    val active = HashMap<String, HostedFragment>()

    fun findActive(who: String): HostedFragment? = active[who]
}

/** The app's fragment that launched a request. */
interface HostedFragment {
    fun deliverResult(requestCode: Int, resultCode: Int, data: Intent?)
}

class LaunchedRequest(@JvmField val who: String, @JvmField val requestCode: Int)
