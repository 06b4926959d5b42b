/*
 * Aliases EventSink as ResultSink and declares a host callback with one method.
 */
package callbacks

typealias ResultSink = channels.EventSink

interface HostCallback {
    fun j()
}
