/*
 * Declares a frame dispatcher that posts frame events by integer code, plus small holder types.
 */
package core

import media.FrameData

interface FrameDispatcher {
    fun post(what: Int, event: FrameEvent)
}

class FrameEvent(@JvmField val frame: FrameData)

class ListenerTask(@JvmField val token: Any?, @JvmField val surface: SurfaceHolder, @JvmField val kind: Int)

class SurfaceHolder

class ProviderFactory
