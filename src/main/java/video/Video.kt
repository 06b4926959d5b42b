/*
 * Holds an event forwarder's buffer and a shared codec instance.
 */
package video

import events.EventBuffer

class VideoEventForwarder(@JvmField val buffer: EventBuffer)

class VideoEventCodec {
    companion object {
        @JvmField
        val INSTANCE = VideoEventCodec()
    }
}
