/*
 * Holds a nullable checker, which is null until assigned.
 */
package spellcheck

class SpellCheckBridge {
    @JvmField
    var checker: Any? = null
}
