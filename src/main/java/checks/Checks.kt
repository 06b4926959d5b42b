/*
 * Fails fast with IllegalStateException on a false condition, and declares a config-check
 * exception.
 */
package checks

object Preconditions {
    @JvmStatic
    fun check(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}

class ConfigCheckException(message: String) : Exception(message)
