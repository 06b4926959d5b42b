/*
 * Builds a MultiTaskRunner from a type number, a target and a payload, runs it, then checks the
 * effect on the target or on a recording fake. The fakes keep what they receive: an event sink, a
 * camera event bus and a capture request. Types that block or change thread state run on their own
 * thread and are joined, and Robolectric supplies the Android classes such as Context, shared
 * preferences, HandlerThread and Bitmap.
 */
package app.dispatch

import android.graphics.Bitmap
import android.os.HandlerThread
import android.os.Process
import android.os.StrictMode
import audio.RecorderState
import capture.CaptureExecutor
import capture.CaptureFuture
import capture.CaptureHolder
import capture.CaptureListeners
import capture.CaptureSession
import capture.ClosableImage
import capture.ImagePlane
import channels.EventSink
import com.google.firebase.perf.metrics.AppStartTrace
import controller.CameraRegistry
import controller.CameraState
import controller.ControllerHolder
import controller.FrameSink
import controller.PreviewController
import core.FrameDispatcher
import core.FrameEvent
import core.ListenerTask
import core.SurfaceHolder
import eventbus.EventCallback
import eventbus.EventDispatcher
import image.CameraSession
import image.ExecutorHolder
import image.ImageCloseable
import image.ImageDispatcher
import image.ImageSession
import image.ResultEvent
import image.SessionResources
import image.SessionState
import image.SessionTasks
import listeners.ListenerRegistration
import media.FrameData
import media.ResolutionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.PrefsHolder
import process.ProcessInfo
import process.ProcessState
import process.ProcessSupplier
import provider.ProviderHolder
import provider.ProviderSink
import recording.AudioSettings
import recording.EncoderTask
import recording.RecorderStatus
import recording.StateListener
import result.ResultWrapper
import scanner.AlreadyStartedException
import scanner.CameraException
import scanner.NoCameraException
import scanner.ScanSession
import scanner.ScannerHolder
import settings.RegistryHolder
import settings.SettingsStore
import settings.TagUpdater
import state.StateHolder
import state.StateKey
import tags.TagOwner
import tags.TagRegistry
import tags.TagStore
import tasks.TaskResultHolder
import tasks.ThreadConfig
import texture.TextureInfo
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MultiTaskRunnerTest {
    /**
     * Builds a runner for the type with the target and payload, and runs it on the calling thread.
     */
    private fun run(type: Int, target: Any?, payload: Any?) = MultiTaskRunner(type, target, payload).run()

    /** The Flutter side of an event channel. */
    class Sink : EventSink {
        val events = mutableListOf<Any?>()
        override fun success(event: Any?) { events.add(event) }
        // Errors are kept as a code and message pair, so assertions compare them with two-element
        // lists; details are dropped.
        override fun error(code: String, message: String?, details: Any?) { events.add(listOf(code, message)) }
    }

    /** The camera's event bus: records what is dispatched and the resolution seen at that moment. */
    inner class Events(override val stateHolder: StateHolder) : EventDispatcher {
        val dispatched = mutableListOf<List<Any?>>()
        var state: CameraState? = null
        /**
         * Returns a fresh object on each call, so two dispatches never share a token.
         */
        override fun createToken() = Any()
        /**
         * Returns the key itself as the token, so a test can compare a dispatched token with the
         * state key.
         */
        override fun tokenFor(key: StateKey) = key
        /**
         * Throws NullPointerException if state was never linked, so only tests that set state may
         * dispatch.
         */
        override fun dispatch(token: Any?, code: Int, task: Any) { dispatched.add(listOf(token, code, task, state!!.resolution)) }
    }

    /** The camera's capture request: runs its work at once and keeps what is delivered. */
    class Capture : CaptureExecutor {
        val executed = mutableListOf<Runnable>()
        val delivered = mutableListOf<Pair<Any?, Int>>()
        /**
         * Also records each runnable, so a test can inspect what ran, for example its task type.
         */
        override fun executor() = java.util.concurrent.Executor { executed.add(it); it.run() }
        override fun checkedExecutor() = executor()
        override fun deliver(payload: Any?, kind: Int) { delivered.add(payload to kind) }
    }

    class Image : ClosableImage {
        /**
         * Counts close calls, so a test can tell a missing close from a double one.
         */
        var closed = 0
        override fun planes() = emptyList<ImagePlane>()
        override fun close() { closed++ }
    }

    /**
     * Yields 7, so the list box test can tell the provided value apart from the holder itself.
     */
    private val provider = object : ProviderHolder { override fun get() = 7 }

    @Test fun providerIsHandedOverOnce() {
        val got = mutableListOf<ProviderHolder>()
        val box = ProviderBox(object : ProviderSink { override fun onProvided(holder: ProviderHolder) { got.add(holder) } })
        // Type 0 hands the provider to the sink, keeps it as the holder and drops the sink.
        run(0, box, provider)
        assertEquals(listOf(provider), got)
        assertSame(provider, box.holder)
        assertNull(box.sink)
        // A box that already holds a provider rejects another one with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { run(0, box, provider) }
    }

    @Test fun listBoxQueuesProviderUntilItHasAList() {
        val box = ListBox()
        // With no list yet, type 1 queues the holder itself in pending.
        run(1, box, provider)
        assertEquals(listOf(provider), box.pending)
        box.items = mutableListOf()
        // Once items exists, the holder's value 7 is added instead of the holder, and the earlier
        // pending entry is not moved into items, which would have made two elements.
        run(1, box, provider)
        assertEquals(listOf<Any?>(7), box.items)
    }

    @Test fun prefsAreCreatedOnlyWhenMissingAndGivenAContext() {
        val holder = PrefsHolder()
        // A null context leaves prefs unset.
        run(2, holder, null)
        assertNull(holder.prefs)
        val context = RuntimeEnvironment.getApplication()
        run(2, holder, context)
        // The runner opens the file named FirebasePerfSharedPrefs in mode 0, which is
        // MODE_PRIVATE; getSharedPreferences returns the same instance for a name, so assertSame
        // can compare them.
        assertSame(context.getSharedPreferences("FirebasePerfSharedPrefs", 0), holder.prefs)
        val other = context.getSharedPreferences("other", 0)
        holder.prefs = other
        // Prefs that are already set are kept, even when a context is given.
        run(2, holder, context)
        assertSame(other, holder.prefs)
    }

    @Test fun threadConfigIsInForceWhileTheRunnableRuns() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build()
        var seen: Pair<Int, String>? = null
        // Runs on its own thread so that the changed priority and StrictMode policy do not stay on
        // the test thread.
        val thread = Thread {
            run(3, ThreadConfig(Process.THREAD_PRIORITY_BACKGROUND, policy), Runnable {
                // Reads the priority and policy from inside the runnable, while the config is in
                // force.
                seen = Process.getThreadPriority(Process.myTid()) to StrictMode.getThreadPolicy().toString()
            })
        }
        thread.start()
        thread.join()
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND to policy.toString(), seen)
    }

    @Test fun callableOutcomeGoesToTheHolder() {
        val ok = TaskResultHolder()
        // Type 4 calls the Callable and sets its value, 5, on the wrapped holder's task.
        run(4, Callable { 5 }, ResultWrapper(ok))
        assertEquals(5, ok.source.task.result)
        val failed = TaskResultHolder()
        val error = IOException("x")
        // A thrown exception becomes the task's exception as the same instance, not wrapped.
        run(4, Callable { throw error }, ResultWrapper(failed))
        assertSame(error, failed.source.task.exception)
    }

    @Test fun scannerHolderSendsResultAndErrorWhenItHasASink() {
        val sink = Sink()
        run(5, ScannerHolder(sink), "code")
        run(6, ScannerHolder(sink), "bad")
        run(5, ScannerHolder(null), "code")
        run(6, ScannerHolder(null), "bad")
        // Only the two runs with a sink produce events: type 5 sends the value as success, and
        // type 6 sends an error with the barcode error code and the value as its message.
        assertEquals(listOf("code", listOf("MOBILE_SCANNER_BARCODE_ERROR", "bad")), sink.events)
    }

    @Test fun textureInfoIsSentAsAMap() {
        val sink = Sink()
        run(7, sink, TextureInfo(3L, 640.0, 480.0, 1, 2))
        // Width and height are nested under size, while the id, torch state and camera count stay
        // at the top level.
        val expected = mapOf("textureId" to 3L, "size" to mapOf("width" to 640.0, "height" to 480.0), "currentTorchState" to 1, "numberOfCameras" to 2)
        assertEquals(listOf(expected), sink.events)
    }

    @Test fun eachScannerExceptionHasItsCode() {
        val sink = Sink()
        // Type 8 takes the exception as target and the sink as payload; an exception that is none
        // of the three scanner types maps to the generic code.
        for (e in listOf(AlreadyStartedException(), CameraException(), NoCameraException(), IOException())) run(8, e, sink)
        assertEquals(listOf(
            listOf("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started."),
            listOf("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera."),
            listOf("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available."),
            listOf("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred."),
        ), sink.events)
    }

    @Test fun scanSessionSinkIsUsedOnce() {
        val sink = Sink()
        val session = ScanSession(sink)
        run(9, session, listOf("a"))
        // The first type 9 run sends the barcode wrapped as name and data and then clears the
        // session's sink, so this second run sends nothing.
        run(9, session, listOf("b"))
        assertNull(session.eventSink)
        session.eventSink = sink
        // Type 10 sends the error through the restored sink and clears it again, so "again" is
        // never sent.
        run(10, session, "failed")
        run(10, session, "again")
        assertEquals(listOf(mapOf("name" to "barcode", "data" to listOf("a")), listOf("MOBILE_SCANNER_BARCODE_ERROR", "failed")), sink.events)
    }

    @Test fun framesReachThePreviewAndTheCameraState() {
        val frame = FrameData()
        val received = mutableListOf<FrameData>()
        // Type 11 passes the frame through the wrapper's controller to its frame sink.
        run(11, wrapper.CameraWrapper(PreviewController(object : FrameSink { override fun onFrame(frame: FrameData) { received.add(frame) } })), frame)
        assertEquals(listOf(frame), received)

        val posted = mutableListOf<Pair<Int, FrameEvent>>()
        val state = CameraState(object : FrameDispatcher { override fun post(what: Int, event: FrameEvent) { posted.add(what to event) } }, Events(StateHolder(StateKey())))
        // Type 12 stores the frame as the latest one and posts it once with what 25.
        run(12, ControllerHolder(CameraRegistry(state)), frame)
        assertSame(frame, state.latestFrame)
        assertEquals(25, posted.single().first)
        assertSame(frame, posted.single().second.frame)
    }

    @Test fun resolutionIsStoredBeforeItsEventAndClearedAfterTheListenerTask() {
        val key = StateKey()
        val events = Events(StateHolder(key))
        val state = CameraState(object : FrameDispatcher { override fun post(what: Int, event: FrameEvent) {} }, events)
        // Linking the state lets the fake record the resolution present at each dispatch.
        events.state = state
        val holder = ControllerHolder(CameraRegistry(state))
        val resolution = ResolutionInfo()
        // This constructor takes no type: given a holder and a resolution, the runner stores the
        // resolution and dispatches code 1017 with an EventCallback of kind 22.
        MultiTaskRunner(holder, resolution, null).run()
        val (token, code, task, seen) = events.dispatched.single()
        assertEquals(1017, code)
        assertEquals(22, (task as EventCallback).kind)
        // The resolution was already stored when the event went out.
        assertSame(resolution, seen)
        MultiTaskRunner(holder, resolution, null).run()
        // Each run creates a new token, so the second dispatch does not reuse the first one.
        assertFalse(token === events.dispatched[1][0])

        val surface = SurfaceHolder()
        // Type 14 dispatches code 1020 under the token looked up for the state key, with a
        // ListenerTask of kind 3 for the surface, and the stored resolution ends up cleared.
        run(14, holder, surface)
        val listener = events.dispatched[2][2] as ListenerTask
        assertEquals(listOf<Any?>(key, 1020), events.dispatched[2].take(2))
        assertEquals(listOf(key, surface, 3), listOf(listener.token, listener.surface, listener.kind))
        assertNull(state.resolution)
    }

    @Test fun consumersAndDispatcherReceiveTheirTarget() {
        val got = mutableListOf<Any?>()
        val registration = ListenerRegistration()
        val session = ImageSession()
        val event = ResultEvent()
        // Types 15 and 18 hand the target to the consumer payload; type 19 hands the payload event
        // to the dispatcher target.
        run(15, registration, function.Consumer<ListenerRegistration> { got.add(it) })
        run(18, session, function.Consumer<ImageSession> { got.add(it) })
        run(19, object : ImageDispatcher { override fun dispatchResult(event: ResultEvent) { got.add(event) } }, event)
        assertEquals(listOf(registration, session, event), got)
    }

    @Test fun cameraShutdownReleasesEverythingThenCompletes() {
        val resources = SessionResources().apply {
            // Fills every list and sets refCount to 3, so the test can see each one reset.
            images.add(1); textures.add(2); readers.add(3); surfaces.add(4); refCount = 3
        }
        val tasks = SessionTasks().apply { futures.add(FutureTask { 1 }) }
        val pending = tasks.futures[0]
        val thread = HandlerThread("camera").apply { start() }
        val executor = ExecutorHolder(Executors.newSingleThreadExecutor())
        val done = CompletableFuture<Any?>()
        // Type 16 empties the resources, zeroes the count, cancels the pending futures, shuts the
        // executor down, ends the thread and completes done with null.
        run(16, CameraSession(SessionState(resources, tasks), thread, executor), done)
        assertEquals(listOf(0, 0, 0, 0, 0), listOf(resources.images.size, resources.textures.size, resources.readers.size, resources.surfaces.size, resources.refCount))
        assertTrue(pending.isCancelled)
        assertTrue(executor.service.isShutdown)
        // The thread may end slightly after the run returns, so the test joins it with a 5-second
        // limit before checking.
        thread.join(5000)
        assertFalse(thread.isAlive)
        assertTrue(done.isDone)
        assertNull(done.get())

        val running = ExecutorHolder(Executors.newSingleThreadExecutor())
        // With no HandlerThread, the test expects the executor to be left running; it is shut down
        // here to release it.
        run(16, CameraSession(SessionState(SessionResources(), SessionTasks()), null, running), CompletableFuture<Any?>())
        assertFalse(running.service.isShutdown)
        running.service.shutdown()
    }

    @Test fun closesTargetAndPayloadWhenPresent() {
        val target = Image()
        val payload = Image()
        run(17, target, payload)
        // A null payload is skipped, but the target is still closed, which gives the target two
        // closes and the payload one.
        run(17, target, null as ImageCloseable?)
        assertEquals(2, target.closed)
        assertEquals(1, payload.closed)
    }

    @Test fun traceGetsTheSuppliedProcessInfo() {
        val info = ProcessInfo()
        val trace = AppStartTrace()
        // Type 20 takes the info from the supplier, and the test expects it paired with
        // FOREGROUND_BACKGROUND.
        run(20, trace, object : ProcessSupplier { override fun get() = info })
        assertEquals(listOf(info to ProcessState.FOREGROUND_BACKGROUND), trace.b.sent)
    }

    @Test fun settingsStoreSavesTheText() {
        val saved = mutableListOf<Pair<String, Boolean>>()
        // Type 21 saves the payload text with the flag false.
        run(21, object : SettingsStore { override fun save(text: String, flag: Boolean) { saved.add(text to flag) } }, "t")
        assertEquals(listOf("t" to false), saved)
    }

    private class Store : TagStore {
        val updates = mutableListOf<Pair<String, List<String>>>()
        override fun update(key: String, tags: List<String>) { updates.add(key to tags) }
    }

    @Test fun changedTagIsTrimmedAndRefreshedOnce() {
        val queued = mutableListOf<Runnable>()
        val store = Store()
        // The owner's executor only queues runnables, so the test decides when the refresh runs.
        val registry = TagRegistry("userId", store, TagOwner { queued.add(it) })
        val updater = TagUpdater(RegistryHolder(registry))
        run(22, updater, "  abc  ")
        // Setting the same trimmed value again queues nothing more, so exactly one refresh is
        // pending.
        run(22, updater, "abc")
        // Running the refresh writes "abc" once under the key userId.
        queued.single().run()
        assertEquals(listOf("userId" to listOf("abc")), store.updates)
        // A new value is truncated from 1100 to 1024 characters and queues a second refresh.
        run(22, updater, "x".repeat(1100))
        assertEquals(1024, registry.currentValue.reference!!.length)
        assertEquals(2, queued.size)
    }

    @Test fun otherTypesWriteTheTagList() {
        val store = Store()
        // This executor runs each task at once on the calling thread.
        val registry = TagRegistry("k", store, TagOwner { it.run() })
        run(29, registry, listOf("a"))
        // Type 29 and an unknown type such as -1 both write the payload list under the registry's
        // key.
        run(-1, registry, listOf("b"))
        assertEquals(listOf("k" to listOf("a"), "k" to listOf("b")), store.updates)
    }

    private class Status : RecorderStatus {
        /**
         * A blocking queue lets the test wait for a state posted from the recording thread.
         */
        val states = LinkedBlockingQueue<RecorderState>()
        val errors = mutableListOf<Exception>()
        override val listener = object : StateListener { override fun update(state: RecorderState) { states.add(state) } }
        override fun onError(e: Exception) { errors.add(e) }
    }

    @Test fun audioIsRecordedIntoTheEncoderUntilStopped() {
        val output = File.createTempFile("pcm", ".raw").apply { deleteOnExit() }
        val status = Status()
        val task = EncoderTask(AudioSettings(16000, 1), status, output)
        val latch = CountDownLatch(1)
        // The recording loop blocks until it is stopped, so it runs on its own thread; the test
        // waits on the latch before watching the file.
        val thread = Thread(MultiTaskRunner(23, task, latch)).apply { start() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        // Waits up to about 5 seconds, 500 tries of 10 ms each, for PCM bytes to reach the file.
        for (i in 0 until 500) if (output.length() == 0L) Thread.sleep(10)
        // Setting paused makes the loop report PAUSE to the listener.
        task.paused.set(true)
        assertEquals(RecorderState.PAUSE, status.states.poll(5, TimeUnit.SECONDS))
        // After stop, the test expects the thread to end, the file to hold data, the recorder to
        // be released and no errors to have been reported.
        task.stop()
        thread.join(5000)
        assertFalse(thread.isAlive)
        assertTrue(output.length() > 0)
        assertNull(task.recorder)
        assertEquals(emptyList<Exception>(), status.errors)

        // A path under a regular file cannot be opened, so opening the output throws
        // FileNotFoundException, and the task reports it through onError.
        val failing = EncoderTask(AudioSettings(16000, 1), status, File(output, "missing/out.raw"))
        val failedLatch = CountDownLatch(1)
        run(23, failing, failedLatch)
        assertTrue(status.errors.single() is FileNotFoundException)
        // The latch is counted down even when starting fails, so a waiter is not left blocked.
        assertEquals(0, failedLatch.count)
    }

    /**
     * done picks either an already completed capture future or one that never completes.
     */
    private fun session(capture: Capture, done: Boolean) =
        CaptureSession(capture, CaptureFuture(if (done) CompletableFuture.completedFuture(1) else CompletableFuture<Any>()))

    @Test fun finalResultFinishesTheSessionAndDeliversTheImage() {
        val capture = Capture()
        val image = Image()
        val finished = session(capture, true).apply { finished = true }
        // A session that is already finished only closes the image and runs nothing on the
        // executor.
        run(24, CaptureHolder(finished), image)
        assertEquals(1, image.closed)
        assertTrue(capture.executed.isEmpty())

        val open = session(capture, true)
        // On an open session with a completed future, type 24 marks the session finished and runs
        // a type 28 runner on the request's executor, which delivers the image as kind 2.
        run(24, CaptureHolder(open), image)
        assertTrue(open.finished)
        assertEquals(28, (capture.executed.single() as MultiTaskRunner).taskType)
        assertEquals(listOf<Pair<Any?, Int>>(image to 2), capture.delivered)
        // The test expects a type 28 runner with a null payload to throw NullPointerException.
        assertThrows(NullPointerException::class.java) { run(28, capture, null) }

        // If the capture future is not done, type 24 throws IllegalStateException with this
        // message.
        val early = assertThrows(IllegalStateException::class.java) { run(24, CaptureHolder(session(capture, false)), image) }
        assertEquals("onImageCaptured() must be called before onFinalResult()", early.message)
    }

    @Test fun capturedImageAndPostviewGoToTheRequestWhileOpen() {
        val capture = Capture()
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val saved = image.CapturedImage()
        val open = session(capture, true)
        // Type 25 delivers the postview bitmap as kind 1 and leaves the session open.
        run(25, CaptureHolder(open), bitmap)
        assertFalse(open.finished)
        // Type 26 delivers the saved capture as kind 0 and finishes the session.
        run(26, CaptureHolder(open), saved)
        assertTrue(open.finished)
        // Once the session is finished, both types deliver nothing, so only two deliveries are
        // recorded.
        run(25, CaptureHolder(open), bitmap)
        run(26, CaptureHolder(open), saved)
        assertEquals(listOf(bitmap to 1, saved to 0), capture.delivered)
    }

    @Test fun sessionIsRemovedFromTheListeners() {
        val listeners = CaptureListeners()
        val session = session(Capture(), true)
        listeners.listeners.add(session)
        // Type 27 removes the payload session from the target's listener set.
        run(27, listeners, session)
        assertTrue(listeners.listeners.isEmpty())
    }
}
