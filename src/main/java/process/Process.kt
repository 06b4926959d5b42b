/*
 * Declares process info, a one-value process state, and a supplier returning any value.
 */
package process

class ProcessInfo

enum class ProcessState { FOREGROUND_BACKGROUND }

interface ProcessSupplier {
    fun get(): Any?
}
