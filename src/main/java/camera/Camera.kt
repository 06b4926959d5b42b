package camera

/** The camera device, asked whether it can run a group of features with the given use cases. */
interface CameraInfoSource {
    fun supportsGroup(features: Set<*>, useCases: List<*>?): Boolean
}

interface ConfigHolder {
    fun getConfig(): OptionConfig
}

interface DeviceQuirk

interface OptionConfig
