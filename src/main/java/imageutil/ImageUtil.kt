package imageutil

import android.graphics.Rect
import exif.ExifStreamReader

class ExifData(@JvmField val reader: ExifStreamReader)

object RectDefaults {
    @JvmField
    val DEFAULT_RECT = Rect()
}
