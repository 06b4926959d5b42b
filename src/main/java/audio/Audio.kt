/*
 * Reads microphone audio into one reused buffer, sized to the platform minimum for the rate,
 * channels and encoding. Each read returns a fresh copy of only the bytes filled, and a single
 * pause state is declared for recorder listeners.
 */
package audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaFormat
import android.media.MediaRecorder
import recording.AudioSettings

enum class RecorderState { PAUSE }

/** 16-bit PCM from the microphone at the settings' rate and channel count. */
class AudioRecorder(settings: AudioSettings, @JvmField val format: MediaFormat) {
    /**
     * A channel count of 1 records mono; any other count records stereo.
     */
    private val channelMask = if (settings.channels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO

    private val bufferSize = AudioRecord.getMinBufferSize(settings.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)

    @JvmField
    val record = AudioRecord(MediaRecorder.AudioSource.MIC, settings.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize)

    private val buffer = ByteArray(bufferSize)

    fun read(): ByteArray {
        val count = record.read(buffer, 0, buffer.size)
        // A negative result, which is an error code, gives an empty array; at 16 kHz mono, 640
        // bytes is 20 ms of audio.
        return buffer.copyOf(maxOf(count, 0))
    }
}
