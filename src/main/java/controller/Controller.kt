/*
 * Links the preview controller to its frame sink, and links the camera state to its frame
 * dispatcher and event bus; the state keeps the latest frame and resolution.
 */
package controller

import core.FrameDispatcher
import eventbus.EventDispatcher
import media.FrameData
import media.ResolutionInfo

class PreviewController(@JvmField val frameSink: FrameSink)

interface FrameSink {
    fun onFrame(frame: FrameData)
}

class ControllerHolder(@JvmField val registry: CameraRegistry)

class CameraRegistry(@JvmField val camera: CameraState)

class CameraState(@JvmField val frameDispatcher: FrameDispatcher, @JvmField val events: EventDispatcher) {
    @JvmField
    var latestFrame: FrameData? = null

    @JvmField
    var resolution: ResolutionInfo? = null
}
