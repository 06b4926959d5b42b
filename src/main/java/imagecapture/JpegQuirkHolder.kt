/*
 * Looks up the IncorrectJpegMetadataQuirk once at construction; a null quirks source leaves it
 * null.
 */
package imagecapture

import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import app.platform.MultiHandler

class JpegQuirkHolder(quirks: MultiHandler?) {
    @JvmField
    val quirk = quirks?.findInstanceOf(IncorrectJpegMetadataQuirk::class.java)
}
