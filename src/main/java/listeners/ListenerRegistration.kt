/*
 * Declares an empty registration type with no state.
 */
package listeners

class ListenerRegistration
