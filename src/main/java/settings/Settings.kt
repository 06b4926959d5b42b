/*
 * Declares a text-saving store and holders that reach a tag registry.
 */
package settings

import tags.TagRegistry

interface SettingsStore {
    fun save(text: String, flag: Boolean)
}

class TagUpdater(@JvmField val holder: RegistryHolder)

class RegistryHolder(@JvmField val registry: TagRegistry)
