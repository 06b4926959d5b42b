/*
 * Pairs an image packet with a JPEG quality for processing. The packet keeps a camera image with
 * its EXIF, size, crop rect, rotation, sensor-to-buffer transform and capture result, each read
 * through an accessor.
 */
package processing

import android.graphics.Matrix
import android.graphics.Rect
import android.util.Size
import capture.ClosableImage
import imageutil.ExifData

class ProcessingInput(@JvmField val packet: ImagePacket, @JvmField val jpegQuality: Int)

class ImagePacket(
    private val image: ClosableImage,
    private val exif: ExifData?,
    private val size: Size,
    private val cropRect: Rect,
    private val rotationDegrees: Int,
    private val sensorToBufferTransform: Matrix,
    private val captureResult: Any?
) {
    fun image() = image
    fun exif() = exif
    fun size() = size
    fun cropRect() = cropRect
    fun rotationDegrees() = rotationDegrees
    fun sensorToBufferTransform() = sensorToBufferTransform
    fun captureResult() = captureResult
}
