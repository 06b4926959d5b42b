/*
 * Holds an event buffer's integer kind and nothing else.
 */
package events

class EventBuffer(@JvmField val kind: Int)
