/*
 * Holds a target value and an integer kind.
 */
package runnables

class DelegatingRunnable(@JvmField val target: Any?, @JvmField val kind: Int)
