/*
 * Declares a state key and a holder that keeps one.
 */
package state

class StateKey

class StateHolder(@JvmField val key: StateKey)
