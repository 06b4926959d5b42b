/*
 * Sets fixed options on an audio attributes builder: automatic spatialization, and content marked
 * as not spatialized. Both builder calls exist from API level 32.
 */
package media

import android.media.AudioAttributes

class AudioAttributesSpec(@JvmField val contentType: Int)

object AudioAttributesApi32 {
    @JvmStatic
    fun applySpatializationBehavior(b: AudioAttributes.Builder) {
        b.setSpatializationBehavior(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO)
    }

    @JvmStatic
    fun applyContentSpatialized(b: AudioAttributes.Builder) {
        b.setIsContentSpatialized(false)
    }
}
