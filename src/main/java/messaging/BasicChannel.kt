/*
 * Holds a channel's messenger, name, codec and an optional attachment.
 */
package messaging

import channels.CameraWrapper

class BasicChannel(
    @JvmField val messenger: CameraWrapper,
    @JvmField val name: String,
    @JvmField val codec: Any,
    @JvmField val attachment: Any?
)
