/*
 * Reads a stream into a UTF-8 string and closes resources, logging I/O errors instead of throwing
 * them. Also holds report controller state: an uploader, app info, a startup completion source and
 * a prepared flag.
 */
package crashreports

import android.util.Log
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.Closeable
import java.io.IOException
import java.io.InputStream

object SettingsStore {
    /**
     * Reads every byte into memory before decoding; the stream is not closed here.
     */
    @JvmStatic
    fun readFully(stream: InputStream): String = stream.readBytes().toString(Charsets.UTF_8)

    @JvmStatic
    fun closeQuietly(closeable: Closeable?, message: String) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}

/** The report server. */
interface ReportUploader {
    fun send(report: Any?, appId: String)
}

class AppInfo(@JvmField val id: String)

class ReportController(@JvmField val uploader: ReportUploader, @JvmField val appInfo: AppInfo) {
    @JvmField
    val startupCompletion = TaskCompletionSource<Void?>()

    @JvmField
    var prepared = false

    companion object {
        @JvmStatic
        fun prepare(controller: ReportController) {
            controller.prepared = true
        }
    }
}
