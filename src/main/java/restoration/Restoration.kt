/*
 * Tracks restoration flags, the stored bytes and a pending sink. toReply always marks the reply
 * enabled and passes the bytes through, null included.
 */
package restoration

import channels.CallResult

interface EventSink : CallResult {
    fun notImplemented()
}

class RestorationData {
    @JvmField
    var requested = false

    @JvmField
    var ready = false

    @JvmField
    var awaiting = false

    @JvmField
    var storedBytes: ByteArray? = null

    @JvmField
    var pendingSink: EventSink? = null

    companion object {
        @JvmStatic
        fun toReply(bytes: ByteArray?): Map<String, Any?> = mapOf("enabled" to true, "data" to bytes)
    }
}
