/*
 * Asks the camera whether a feature set is supported together with the request's use cases. When
 * it is not, throws a config check exception naming both.
 */
package validation

import camera.CameraInfoSource
import capture.FeatureGroupRequest
import checks.ConfigCheckException
import featuresets.FeatureSet

object FeatureGroupValidator {
    @JvmStatic
    fun validate(cameraInfo: CameraInfoSource, request: FeatureGroupRequest, featureSet: FeatureSet) {
        if (!cameraInfo.supportsGroup(featureSet.features, request.useCases)) {
            throw ConfigCheckException("Feature group ${featureSet.features} is not supported with ${request.useCases}")
        }
    }
}
