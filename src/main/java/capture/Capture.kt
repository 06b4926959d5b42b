package capture

import image.ImageCloseable
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicReference

class CaptureHolder(@JvmField val session: CaptureSession)

class CaptureSession(@JvmField val executor: CaptureExecutor, @JvmField val captureFuture: CaptureFuture) {
    @JvmField
    var finished = false

    fun finishCapture() {
        finished = true
    }
}

class CaptureFuture(@JvmField val future: Future<*>)

/** The capture request's side: where its work runs and where its results go. */
interface CaptureExecutor {
    fun executor(): Executor

    fun checkedExecutor(): Executor?

    /**
     * Kind 0: the saved capture (an image.CapturedImage); kind 1: the postview Bitmap; kind 2: the
     * captured ClosableImage, which the receiver closes.
     */
    fun deliver(payload: Any?, kind: Int)
}

class CaptureTask(private val executor: CaptureExecutor, private val payload: Any?, private val kind: Int) : Runnable {
    override fun run() = executor.deliver(payload, kind)
}

class CaptureListeners {
    @JvmField
    val listeners: MutableCollection<CaptureSession> = LinkedHashSet()
}

class FeatureGroupRequest(@JvmField val features: Set<*>, @JvmField val useCases: List<*>?)

/** A camera image: its planes, in YUV_420_888 order Y, U, V, or a single JPEG plane. */
interface ClosableImage : ImageCloseable {
    fun planes(): List<ImagePlane>
}

interface ImagePlane {
    fun buffer(): ByteBuffer

    fun rowStride(): Int

    fun pixelStride(): Int
}

class CapturedImage(message: String, cause: Throwable?) : Exception(message, cause)

/** The caller's use case, whose pending value is checked against the current one. */
interface CaptureUseCase {
    val pendingValue: AtomicReference<Any?>

    fun currentValue(): Int

    fun refresh()
}
