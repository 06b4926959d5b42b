/*
 * Holds a video event forwarder with an integer kind.
 */
package streams

import video.VideoEventForwarder

class ScannerHolder(@JvmField val forwarder: VideoEventForwarder, @JvmField val kind: Int)
