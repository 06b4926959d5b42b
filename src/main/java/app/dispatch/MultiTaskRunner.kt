/*
 * Runs one of 29 small jobs, picked by the integer taskType, against an untyped target and payload
 * that each case casts to the types it needs. One class thus serves as the Runnable for many call
 * sites, including provider hand-off, preference setup, thread setup, scanner result and error
 * delivery, camera frame and resolution updates, capture completion, audio encoding and camera
 * shutdown. Cases 24 and 28 chain: case 24 posts a new runner of type 28 onto the capture
 * executor. A cast that does not match the chosen case throws ClassCastException when run()
 * executes, not when the runner is built.
 */
package app.dispatch

import controller.ControllerHolder
import controller.PreviewController
import image.CameraSession
import image.CapturedImage
import image.ClosableImage
import image.ExecutorHolder
import image.ImageCloseable
import image.ImageDispatcher
import image.ImageSession
import image.ResultEvent
import function.Consumer
import process.ProcessInfo
import process.ProcessState
import process.ProcessSupplier
import threading.ThreadAssert
import media.FrameData
import media.ResolutionInfo
import capture.CaptureExecutor
import capture.CaptureHolder
import capture.CaptureListeners
import capture.CaptureSession
import capture.CaptureTask
import settings.SettingsStore
import settings.TagUpdater
import tags.TagNormalizer
import tags.TagRegistry
import recording.EncoderTask
import audio.AudioRecorder
import audio.RecorderState
import texture.TextureInfo
import listeners.ListenerRegistration
import tasks.ThreadConfig
import tasks.TaskResultHolder
import scanner.AlreadyStartedException
import scanner.CameraException
import scanner.NoCameraException
import scanner.ScanSession
import scanner.ScannerHolder
import channels.EventSink
import callbacks.ResultSink
import prefs.PrefsHolder
import result.ResultWrapper
import future.FutureResult
import core.SurfaceHolder
import core.ProviderFactory
import core.ListenerTask
import core.FrameEvent
import eventbus.EventCallback
import wrapper.CameraWrapper
import provider.ProviderHolder
import provider.ProviderSink
import checks.Preconditions

import android.content.Context
import android.graphics.Bitmap
import android.os.Process
import android.os.StrictMode

import com.google.firebase.perf.metrics.AppStartTrace

import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

// Runnable that runs one of several small tasks chosen by taskType.
class MultiTaskRunner(val taskType: Int, val target: Any?, val payload: Any?) : Runnable {

    /**
     * Builds a type 13 runner whose payload is the resolution, so run() stores that resolution on
     * the holder's camera state and dispatches an event.
     */
    constructor(target: ControllerHolder, resolutionInfo: ResolutionInfo?, provider: ProviderFactory?) : this(13, target, resolutionInfo)

    /**
     * Every branch reads target and payload fresh on each call, so the same instance can be run
     * more than once. Cases 0, 24 and 28 can still throw, and case 0 throws on every run after the
     * first.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                // Hands the provider to the box only while the box still holds UNSET. Its pending
                // sink is taken and cleared under the box's lock, and the callback then runs
                // outside the lock.
                val box = target as ProviderBox
                val value = payload as ProviderHolder
                var current = box.holder

                if (current === ProviderBox.UNSET) {
                    var callback: ProviderSink? = null
                    synchronized(box) {
                        callback = box.sink
                        box.sink = null

                        box.holder = value;
                    }

                    callback!!.onProvided(value);

                    return;
                }

                throw IllegalStateException("provide() can be called only once.");
            }
            1 -> {
                // While the box has no list yet, the raw provider is queued in pending. Once the
                // list exists, the provider's value from get() is added directly. The lock keeps
                // the choice and the add together.
                val box = this.target as ListBox
                val item = this.payload as ProviderHolder

                synchronized(box) {
                    val list = box.items
                    if (list == null) box.pending.add(item) else list.add(item.get())
                }
            }
            2 -> {
                // Creates the preferences only when none are cached and a context was supplied. A
                // null context leaves prefs unset, and a later run can fill them.
                val holder = this.target as PrefsHolder
                val context = this.payload as Context?

                val currentPrefs = holder.prefs
                if (currentPrefs == null && context != null) {
                    holder.prefs = context.getSharedPreferences("FirebasePerfSharedPrefs", Context.MODE_PRIVATE)
                }

            }
            3 -> {
                // Priority and StrictMode policy apply to the calling thread, so they must be set
                // here on the worker before the wrapped runnable starts. Without this, the
                // runnable would run with the thread's defaults.
                val config = this.target as ThreadConfig
                Process.setThreadPriority(config.priority)

                config.policy?.let { StrictMode.setThreadPolicy(it) }

                val runnable = this.payload as Runnable
                runnable.run()
            }
            4 -> {
                // Any Exception from the callable is stored as the holder's error, so it does not
                // reach the thread. Throwables that are not Exceptions still propagate.
                val callable = this.target as Callable<*>
                val wrapper = this.payload as ResultWrapper<*>

                val holder = wrapper.resultHolder as TaskResultHolder
                try {
                    holder.setResult(callable.call())
                } catch (e: Exception) {
                    holder.setError(e)
                }
            }

            5 -> {
                // With no sink attached, the scan result is dropped without notice.
                val holder = this.target as ScannerHolder
                val result = holder.eventSink as ResultSink?
                result?.success(this.payload);
            }

            6 -> {
                // The payload becomes the error message, and it may be null.
                val holder = this.target as ScannerHolder
                val result = holder.eventSink as ResultSink?
                result?.error("MOBILE_SCANNER_BARCODE_ERROR", this.payload as String?, null);
            }
            7 -> {
                // Sends the texture id, the nested width and height, the torch state and the
                // camera count as one map through the event sink.
                val result = this.payload as TextureInfo

                val event = mapOf(
                    "textureId" to result.textureId,
                    "size" to mapOf(
                        "width" to result.width,
                        "height" to result.height,
                    ),
                    "currentTorchState" to result.currentTorchState,
                    "numberOfCameras" to result.numberOfCameras
                )

                val sink = this.target as EventSink

                sink.success(event)
            }

            8 -> {
                // Maps the exception's type to a fixed code and message, and the exception's own
                // message is not sent. Any type not listed falls to the generic error.
                val throwable = this.target as Exception
                val sink = this.payload as EventSink

                when (throwable) {
                    is AlreadyStartedException -> {
                        sink.error(
                            "MOBILE_SCANNER_ALREADY_STARTED_ERROR",
                            "The scanner was already started.",
                            null,
                        );
                    }

                    is CameraException -> {
                        sink.error(
                            "MOBILE_SCANNER_CAMERA_ERROR",
                            "An error occurred when opening the camera.",
                            null,
                        );
                    }

                    is NoCameraException -> {
                        sink.error(
                            "MOBILE_SCANNER_NO_CAMERA_ERROR",
                            "No cameras available.",
                            null,
                        );
                    }


                    else -> {
                        sink.error(
                            "MOBILE_SCANNER_GENERIC_ERROR",
                            "An unknown error occurred.",
                            null,
                        );
                    }
                }
            }

            9 -> {
                // The sink is used once and then cleared, so a second result or error for the same
                // session finds null and is dropped.
                val session = this.target as ScanSession
                val sink = session.eventSink as EventSink?

                sink?.success(mapOf("name" to "barcode", "data" to (this.payload as List<*>?)));

                session.eventSink = null
            }

            10 -> {
                // Same one-shot rule as case 9, for the error path.
                val session = this.target as ScanSession
                val sink = session.eventSink as EventSink?
                sink?.error("MOBILE_SCANNER_BARCODE_ERROR", this.payload as String?, null);

                session.eventSink = null

            }

            11 -> {
                val wrapper = this.target as CameraWrapper
                // Forwards the frame to the preview controller's frame sink on the thread that
                // runs this task.
                val controller = wrapper.controller as PreviewController

                controller.frameSink.onFrame(this.payload as FrameData)
            }

            12 -> {
                // Keeps the frame as the camera state's latest and posts it to the frame
                // dispatcher wrapped in a FrameEvent.
                val holder = this.target as ControllerHolder
                val state = holder.registry.camera

                val frameData = this.payload as FrameData
                state.latestFrame = frameData;

                val frameEvent = FrameEvent(frameData)
                state.frameDispatcher.post(25, frameEvent)
            }

            13 -> {
                // The resolution is stored before the event is dispatched, so any handler that
                // reads the camera state already sees the new value.
                val holder = this.target as ControllerHolder
                val state = holder.registry.camera
                state.resolution = this.payload as ResolutionInfo?

                state.events.dispatch(
                    state.events.createToken(),
                    1017,
                    EventCallback(22)
                )
            }

            14 -> {
                val holder = this.target as ControllerHolder
                val surface = this.payload as SurfaceHolder

                // Waits for any thread that currently holds the surface holder's lock.
                synchronized(surface) {

                }

                // The resolution is cleared only after the listener task for this surface holder
                // has been dispatched.
                val registry = holder.registry
                val state = registry.camera

                val dispatcher = state.events
                val key = dispatcher.tokenFor(dispatcher.stateHolder.key)
                dispatcher.dispatch(key, 1020, ListenerTask(key, surface, 3))
                state.resolution = null
            }

            15 -> {
                // Applies the consumer to the target: the registration is the argument, not the
                // receiver.
                val registration = this.target as ListenerRegistration
                val consumer = this.payload as Consumer<ListenerRegistration>
                consumer.accept(registration)
            }

            16 -> {
                releaseResources()
            }
            17 -> {
                // The target is always closed, and the payload is closed after it only when it is
                // present.
                val closeable = this.target as ImageCloseable
                closeable.close()

                val otherCloseable = this.payload as ImageCloseable?
                otherCloseable?.close()
            }

            18 -> {
                val session = this.target as ImageSession
                val consumer = this.payload as Consumer<ImageSession>
                consumer.accept(session);
            }

            19 -> {
                (this.target as ImageDispatcher).dispatchResult(this.payload as ResultEvent)
            }

            20 -> {
                // Fetches process info from the supplier at run time, not at construction, and
                // passes it to the trace together with the FOREGROUND_BACKGROUND state.
                val trace = this.target as AppStartTrace
                val supplier = this.payload as ProcessSupplier

                val info = supplier.get() as ProcessInfo
                val state = ProcessState.FOREGROUND_BACKGROUND

                trace.b.c(info, state)
            }

            21 -> {
                val store = this.target as SettingsStore
                val text = this.payload as String

                store.save(text, false);
            }

            22 -> {
                // Normalizes the text, then compares it with the current reference under that
                // reference's lock. For example, if the old value is "abc" and the new text
                // normalizes to "abc", it returns without scheduling a refresh. Null equals null,
                // so two nulls also count as unchanged.
                val holder = this.target as TagUpdater
                val text = this.payload as String

                val registry = holder.holder.registry
                val normalized = TagNormalizer.normalize(1024, text)

                synchronized(registry.currentValue) {
                    val oldRef = registry.currentValue.reference;

                    val unchanged = if (normalized == null) {
                        oldRef == null
                    } else {
                        normalized == oldRef
                    }


                    if (!unchanged) {
                        registry.currentValue.set(normalized, true);

                    } else {
                        return
                    }
                }

                // The refresh is queued only after a real change, and outside the lock, so the
                // executor never waits on it.
                registry.owner.executor.execute(TagRefreshTask(registry, 13));
            }

            23 -> {
                // The latch is counted down after start-up succeeds and again in finally. A second
                // countDown at zero does nothing, so a waiter is released either once recording
                // runs or when start-up fails.
                val task = this.target as EncoderTask
                val status = task.state
                val latch = payload as CountDownLatch

                try {
                    val factory = task.createFactory()
                    val settings = task.source

                    val pair = factory.create(settings, task)

                    val encoder = pair.first
                    val format = pair.second

                    task.recorder = AudioRecorder(
                        settings,
                        format,
                    )

                    val recorder = task.recorder!!
                    recorder.record.startRecording()

                    task.encoder = encoder
                    encoder.start()
                    task.onStarted()

                    latch.countDown()

                    // Each pass reads the recorder and feeds the encoder. When paused, it reports
                    // PAUSE and blocks on pauseLock, then re-checks state instead of reading.
                    while (task.isRunning()) {
                        val currentEncoder = task.encoder

                        if (currentEncoder != null && task.paused.get()) {
                            status.listener.update(RecorderState.PAUSE);

                            task.pauseLock.acquire()
                            continue
                        }

                        val rec = task.recorder!!
                        val buffer = rec.read()

                        // An empty read is skipped rather than sent to the encoder.
                        if (buffer.isEmpty()) {
                            continue
                        }

                        val encoder = task.encoder!!
                        encoder.encode(buffer)
                    }
                } catch (t: Exception) {
                    // Any start-up or loop exception goes to the state's error handler. The
                    // finally block then releases the task whatever the outcome.
                    status.onError(t)
                } finally {
                    latch.countDown()
                    task.release()
                }
            }

            24 -> {
                val holder = this.target as CaptureHolder

                val session = holder.session

                // Must run on the main thread. If the session has already finished, the image is
                // closed here so it is not left open, and nothing else happens.
                ThreadAssert.assertMainThread();
                if (session.finished) {

                    (this.payload as ClosableImage).close();

                    return
                }

                // Requires the earlier image-captured step to have completed its future.
                // finishCapture marks the session done before the image goes to a type 28 runner
                // on the capture executor.
                Preconditions.check("onImageCaptured() must be called before onFinalResult()", session.captureFuture.future.isDone);

                session.finishCapture();

                val captureExecutor = session.executor;
                captureExecutor.executor().execute(MultiTaskRunner(28, captureExecutor, payload));
            }

            25 -> {
                val holder = this.target as CaptureHolder
                val session = holder.session

                ThreadAssert.assertMainThread()
                // The bitmap is forwarded only while the session is still open. Unlike cases 24
                // and 26, this case does not finish the session.
                if (!session.finished) {
                    val executor = session.executor
                    executor.executor().execute(CaptureTask(executor, this.payload as Bitmap, 1))
                }
            }

            26 -> {
                val captureHolder = this.target as CaptureHolder
                val session = captureHolder.session

                ThreadAssert.assertMainThread()
                // Same ordering check as case 24, but a finished session makes this a silent
                // no-op, and the captured image is handed to a CaptureTask.
                if (!session.finished) {
                    Preconditions.check("onImageCaptured() must be called before onFinalResult()", session.captureFuture.future.isDone)
                    session.finishCapture()

                    ThreadAssert.assertMainThread()

                    val executor = session.executor

                    executor.executor().execute(CaptureTask(executor, this.payload as CapturedImage, 0))
                }

            }

            27 -> {
                val captureListeners = this.target as CaptureListeners

                // Removes the session from the listener collection. An absent session leaves it
                // unchanged.
                captureListeners.listeners.remove(this.payload as CaptureSession)
            }

            28 -> {
                val executorWrapper = this.target as CaptureExecutor
                // Requires both the checked executor and the image to be non-null. Either one
                // being null throws NullPointerException. The image then goes to the request,
                // which closes it.
                val checkedExecutor = executorWrapper.checkedExecutor()
                Objects.requireNonNull(checkedExecutor)
                val closableImage = this.payload as ClosableImage?
                Objects.requireNonNull(closableImage)
                executorWrapper.deliver(closableImage, 2)
            }

            else -> {
                // Every taskType outside 0 to 28, negatives included, lands here and writes the
                // tag list under the registry's key.
                val registry = this.target as TagRegistry
                val tags = this.payload as List<String>

                registry.store.update(registry.tagKey, tags)
            }
        }
    }


    /**
     * Shuts the camera session down in order: clear the resources, cancel tasks, stop the executor
     * and thread, and only then complete the future. A caller waiting on that future therefore
     * sees completion after the release has run.
     */
    private fun releaseResources() {
        val session = this.target as CameraSession
        val future = this.payload as FutureResult<Any?>

        val state = session.state
        val resources = state.resources

        // All four collections and the reference count are reset together under one lock, so no
        // thread sees a partly cleared set. For example, a refCount of 3 becomes 0 no matter who
        // still held references.
        synchronized(resources.lock) {
            resources.images.clear()
            resources.textures.clear()
            resources.readers.clear()
            resources.surfaces.clear()
            resources.refCount = 0
        }

        state.tasks.cancelAll()

        // Without a session thread, both the executor and the thread are left alone. An executor
        // that is not an ExecutorHolder is never shut down here.
        if (session.thread != null) {
            val executor = session.executor

            if (executor is ExecutorHolder) {
                // The isShutdown check and the shutdown run under the executor's lock, so two
                // overlapping releases call shutdown at most once.
                synchronized(executor.lock) {
                    if (!executor.service.isShutdown) {
                        executor.service.shutdown()
                    }
                }
            }

            session.thread.quit()
        }

        // Completes with null as the last step, after the thread has been asked to quit.
        future.complete(null)
    }
}
