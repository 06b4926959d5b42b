package encoder

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/** Writes raw PCM to the file: PCM needs no codec. */
class AudioEncoder(private val file: File) {
    private var out: OutputStream? = null

    fun start() {
        out = FileOutputStream(file)
    }

    fun encode(pcm: ByteArray) {
        out!!.write(pcm)
    }

    fun stop() {
        out?.close()
        out = null
    }
}
