/*
 * Declares an event bus: it creates tokens or looks them up by state key, then dispatches tasks
 * with a code.
 */
package eventbus

import state.StateHolder
import state.StateKey

class EventCallback(@JvmField val kind: Int)

interface EventDispatcher {
    val stateHolder: StateHolder

    fun createToken(): Any?

    fun tokenFor(key: StateKey): Any?

    fun dispatch(token: Any?, code: Int, task: Any)
}
