/*
 * Carries a texture id, the preview size, the torch state and the camera count.
 */
package texture

class TextureInfo(
    @JvmField val textureId: Long,
    @JvmField val width: Double,
    @JvmField val height: Double,
    @JvmField val currentTorchState: Int,
    @JvmField val numberOfCameras: Int
)
