/*
 * Carries one encoded image: its bytes, optional EXIF, format code, size, crop rect, rotation,
 * transform matrix and capture result.
 */
package packets

import android.graphics.Matrix
import android.graphics.Rect
import android.util.Size
import imageutil.ExifData

class EncodedPacket(
    @JvmField val bytes: ByteArray,
    @JvmField val exif: ExifData?,
    @JvmField val format: Int,
    @JvmField val size: Size,
    @JvmField val rect: Rect,
    @JvmField val rotation: Int,
    @JvmField val matrix: Matrix,
    @JvmField val captureResult: Any?
)
