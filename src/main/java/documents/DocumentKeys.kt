/*
 * Shares one empty sorted key set, backed by an empty TreeMap, for reuse.
 */
package documents

import sortedsets.KeyMap
import sortedsets.SortedKeySet
import java.util.TreeMap

object DocumentKeys {
    @JvmField
    val EMPTY_SET = SortedKeySet(KeyMap(TreeMap()))
}
