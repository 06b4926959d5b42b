/*
 * A sealed result: either a resolved feature set or the single shared unsupported instance.
 */
package resolution

import featuresets.FeatureSet

sealed class ResolutionResult

class ResolvedGroup(@JvmField val featureSet: FeatureSet) : ResolutionResult()

class UnsupportedGroup private constructor() : ResolutionResult() {
    companion object {
        @JvmField
        val INSTANCE = UnsupportedGroup()
    }
}
