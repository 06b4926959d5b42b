/*
 * Normalizes tag text, and holds a tag's current value together with its store and executor.
 */
package tags

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicMarkableReference

object TagNormalizer {
    /**
     * Trims first, then truncates: with maxLength 1024, 1100 characters become 1024, and null
     * stays null.
     */
    @JvmStatic
    fun normalize(maxLength: Int, text: String?): String? = text?.trim()?.take(maxLength)
}

class TagRegistry(@JvmField val tagKey: String, @JvmField val store: TagStore, @JvmField val owner: TagOwner) {
    @JvmField
    val currentValue = AtomicMarkableReference<String?>(null, false)
}

interface TagStore {
    fun update(key: String, tags: List<String>)
}

class TagOwner(@JvmField val executor: Executor)
