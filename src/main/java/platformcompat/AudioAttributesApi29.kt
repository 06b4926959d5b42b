/*
 * Sets the builder's capture policy so that any app may capture the audio.
 */
package platformcompat

import android.media.AudioAttributes

object AudioAttributesApi29 {
    @JvmStatic
    fun applyCapturePolicy(b: AudioAttributes.Builder) {
        b.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL)
    }
}
