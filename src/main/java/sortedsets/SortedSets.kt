package sortedsets

import java.util.SortedMap
import java.util.TreeMap

class KeyMap(@JvmField val entries: SortedMap<Any, Any?>) {
    fun size() = entries.size
}

/** An immutable sorted set of keys: insert returns a new set and leaves this one as it is. */
class SortedKeySet(@JvmField val map: KeyMap) : Iterable<Any?> {
    fun insert(key: Any?): SortedKeySet {
        if (map.entries.containsKey(key!!)) return this
        val entries = TreeMap(map.entries)
        entries[key] = null
        return SortedKeySet(KeyMap(entries))
    }

    override fun iterator() = KeySetIterator(map.entries.keys.iterator())
}

class KeySetIterator(@JvmField val inner: Iterator<*>) : Iterator<Any?> {
    override fun hasNext() = inner.hasNext()

    override fun next() = inner.next()
}
