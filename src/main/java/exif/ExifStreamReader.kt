/*
 * Parses EXIF metadata from the stream once, at construction.
 */
package exif

import android.media.ExifInterface
import java.io.InputStream

class ExifStreamReader(stream: InputStream) {
    @JvmField
    val exif = ExifInterface(stream)
}
