/*
 * Defines the message channel contracts. A messenger routes each named channel to one handler, and
 * method channels and stream channels both register through it by name. Calls report back through
 * success or error on a result or event sink.
 */
package channels

interface EventSink {
    fun success(event: Any?)

    fun error(code: String, message: String?, details: Any?)
}

interface CallResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}

interface CallHandler {
    fun onMethodCall(call: MethodInvocation, result: CallResult)
}

class MethodInvocation(@JvmField val method: String, @JvmField val arguments: Any?)

/** The engine's messenger: routes the messages of a named channel to the handler set for it. */
interface CameraWrapper {
    fun setMessageHandler(channel: String, handler: Any?)
}

class NamedMethodChannel(
    @JvmField val messenger: CameraWrapper,
    @JvmField val name: String,
    @JvmField val codec: Any,
    @JvmField val taskQueue: Any?
) {
    /**
     * Registers under this channel's name; codec and taskQueue are kept but are not passed to the
     * messenger.
     */
    fun setHandler(handler: CallHandler?) = messenger.setMessageHandler(name, handler)
}

class StreamChannel(@JvmField val messenger: CameraWrapper, @JvmField val name: String, @JvmField val codec: Any) {
    fun setStreamHandler(handler: Any?) = messenger.setMessageHandler(name, handler)
}

class JsonCallFormat {
    companion object {
        @JvmField
        val INSTANCE = JsonCallFormat()
    }
}

class JsonMessageFormat {
    companion object {
        @JvmField
        val INSTANCE = JsonMessageFormat()
    }
}
