/*
 * Models the sync engine's state as three maps: limbo entries by integer target, query keys by
 * integer target, and query views by query key. Each view holds its synced key set.
 */
package syncstate

import sortedsets.SortedKeySet

/** The sync engine, asked for its current state. */
interface SyncEngineHost {
    fun currentState(): SyncState
}

class SyncState {
    @JvmField
    val limboByTarget = HashMap<Int, LimboEntry>()

    @JvmField
    val queriesByTarget = HashMap<Int, List<QueryKey>>()

    @JvmField
    val viewsByQuery = HashMap<QueryKey, QueryView>()
}

class LimboEntry(@JvmField val key: Any, @JvmField val received: Boolean)

class QueryKey

class QueryView(@JvmField val view: SyncedView)

class SyncedView(@JvmField val syncedKeys: SortedKeySet)
