/*
 * Holds targets that a dispatching runner fills: ProviderBox keeps one provider holder, ListBox
 * queues providers in pending while items is null, and TagRefreshTask writes a marked tag value to
 * its store once.
 */
package app.dispatch

import provider.ProviderHolder
import provider.ProviderSink
import tags.TagRegistry

class ProviderBox(@JvmField var sink: ProviderSink?) {
    @Volatile
    @JvmField
    var holder: Any? = UNSET

    companion object {
        @JvmField
        val UNSET = Any()
    }
}

class ListBox {
    @JvmField
    var items: MutableList<Any?>? = null

    @JvmField
    val pending: MutableList<ProviderHolder> = ArrayList()
}

/** Writes a changed tag value to the store, clearing its mark, so a value is written once. */
class TagRefreshTask(private val registry: TagRegistry, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val value: String?
        synchronized(registry.currentValue) {
            // An unmarked value was already written by an earlier run, so this run does nothing.
            if (!registry.currentValue.isMarked) return
            value = registry.currentValue.reference
            registry.currentValue.set(value, false)
        }
        // The store is written after the lock is released, and a null value becomes an empty tag
        // list.
        registry.store.update(registry.tagKey, listOfNotNull(value))
    }
}
