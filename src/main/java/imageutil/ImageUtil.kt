/*
 * Wraps a parsed EXIF reader as an image's EXIF data.
 */
package imageutil

import exif.ExifStreamReader

class ExifData(@JvmField val reader: ExifStreamReader)
