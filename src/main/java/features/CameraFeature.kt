/*
 * Declares the check of whether a feature is supported for a request on a camera.
 */
package features

import camera.CameraInfoSource
import capture.FeatureGroupRequest

interface CameraFeature {
    fun isSupported(request: FeatureGroupRequest, cameraInfo: CameraInfoSource): Boolean
}
