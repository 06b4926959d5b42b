package recording

import android.media.MediaFormat
import audio.AudioRecorder
import audio.RecorderState
import encoder.AudioEncoder
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

class AudioSettings(@JvmField val sampleRate: Int, @JvmField val channels: Int)

interface StateListener {
    fun update(state: RecorderState)
}

/** The caller's view of the recording: state changes and errors. */
interface RecorderStatus {
    val listener: StateListener

    fun onError(e: Exception)
}

/** Records from the microphone into the output file, run by a type 23 MultiTaskRunner. */
class EncoderTask(@JvmField val source: AudioSettings, @JvmField val state: RecorderStatus, @JvmField val output: File) {
    @JvmField
    var recorder: AudioRecorder? = null

    @JvmField
    var encoder: AudioEncoder? = null

    @JvmField
    val paused = AtomicBoolean(false)

    @JvmField
    val pauseLock = Semaphore(0)

    private val running = AtomicBoolean(false)

    fun createFactory() = EncoderFactory

    fun onStarted() {
        running.set(true)
    }

    fun isRunning() = running.get()

    /** Ends the loop, waking it when it waits while paused. */
    fun stop() {
        running.set(false)
        pauseLock.release()
    }

    fun release() {
        running.set(false)
        recorder?.record?.release()
        recorder = null
        encoder?.stop()
        encoder = null
    }
}

object EncoderFactory {
    fun create(settings: AudioSettings, task: EncoderTask): Pair<AudioEncoder, MediaFormat> = Pair(
        AudioEncoder(task.output),
        MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, settings.sampleRate, settings.channels)
    )
}
