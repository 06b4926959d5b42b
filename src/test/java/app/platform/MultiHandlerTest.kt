/*
 * Tests MultiHandler by building it from a different small fake each time and checking what comes
 * back. The roles covered are channel registration, method-call replies, Binder calls, protobuf
 * field encoding, quirk lookups, feature-group resolution, sync-target keys and JPEG encoding of
 * camera images. The nested fakes record everything they receive in order: handlers by channel
 * name, and replies as plain values. Each test can then compare one recorded list against its
 * expected value. Robolectric runs the tests so that Android classes such as Parcel, Binder,
 * Intent, Matrix and Bitmap work on the JVM.
 */
package app.platform

import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.AudioAttributes
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.util.Size
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import billing.BillingOptions
import camera.CameraInfoSource
import camera.DeviceQuirk
import camera.OptionConfig
import capture.CaptureUseCase
import capture.CapturedImage
import capture.ClosableImage
import capture.FeatureGroupRequest
import channels.CallHandler
import channels.CallResult
import channels.JsonMessageFormat
import channels.MethodInvocation
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.Empty
import com.google.protobuf.MessageLite
import com.google.protobuf.O0_2
import com.google.protobuf.x_2
import crashreports.AppInfo
import crashreports.ReportController
import crashreports.ReportUploader
import dart.EngineExecutor
import documents.DocumentKeys
import exif.ExifStreamReader
import features.CameraFeature
import fragmenthost.HostManagerImpl
import fragmenthost.HostedFragment
import fragmenthost.LaunchedRequest
import functions.ValueMapper
import imageutil.ExifData
import media.AudioAttributesSpec
import messaging.BasicChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import processing.ImagePacket
import processing.ProcessingInput
import remoteapi.ApiCallOwner
import remoteapi.ApiClient
import remoteapi.ApiRequest
import remoteapi.ApiServiceProxy
import reporting.CrashlyticsFiles
import resolution.ResolvedGroup
import resolution.UnsupportedGroup
import restoration.EventSink
import restoration.RestorationData
import runnables.DelegatingRunnable
import scheduling.TaskRunner
import spellcheck.SpellCheckBridge
import startup.StartupContext
import syncstate.LimboEntry
import syncstate.QueryKey
import syncstate.QueryView
import syncstate.SyncEngineHost
import syncstate.SyncState
import syncstate.SyncedView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class MultiHandlerTest {
    /** The engine's messenger: keeps the handler set for each channel. */
    class Messenger : EngineExecutor {
        /**
         * A later registration for the same channel replaces the earlier one, and the map's key
         * set shows which channel names were registered.
         */
        val handlers = mutableMapOf<String, Any?>()
        /**
         * A null handler is stored as a null value, so its channel name still stays among the
         * keys.
         */
        override fun setMessageHandler(channel: String, handler: Any?) { handlers[channel] = handler }
    }

    /** The Flutter side of a method call's reply. */
    class Reply : EventSink {
        /**
         * Every reply is recorded in call order. An error becomes the pair [code, message] with
         * the details dropped, and notImplemented becomes the string "notImplemented", so a whole
         * exchange can be checked with one assertEquals.
         */
        val replies = mutableListOf<Any?>()
        override fun success(result: Any?) { replies.add(result) }
        override fun error(code: String, message: String?, details: Any?) { replies.add(listOf(code, message)) }
        override fun notImplemented() { replies.add("notImplemented") }
    }

    class Plane(private val bytes: ByteArray, private val rowStride: Int) : capture.ImagePlane {
        /**
         * A fresh wrapper is made on each call, so every caller reads from position 0 whatever an
         * earlier reader consumed.
         */
        override fun buffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        override fun rowStride() = rowStride
        override fun pixelStride() = 1
    }

    /** A camera image made of the given planes. */
    class Image(vararg val planes: Plane) : ClosableImage {
        override fun planes() = planes.toList()
        /**
         * Closing does nothing, so no test can observe whether an image was closed.
         */
        override fun close() {}
    }

    /**
     * Two levels of quirk let the lookup tests tell a subclass match apart from an exact-class
     * match.
     */
    open class BaseQuirk : DeviceQuirk
    class SubQuirk : BaseQuirk()

    /**
     * Building MultiHandler on the messenger must register a CallHandler under
     * "flutter/navigation". The expected single null entry can only come from success(null),
     * because an error would add a list and notImplemented would add a string.
     */
    @Test fun engineGetsANavigationHandlerThatAnswersNull() {
        val engine = Messenger()
        MultiHandler(engine)
        val reply = Reply()
        (engine.handlers["flutter/navigation"] as CallHandler).onMethodCall(MethodInvocation("pushRoute", "/"), reply)
        assertEquals(listOf<Any?>(null), reply.replies)
    }

    @Test fun rolesHoldWhatTheirConstructorMakes() {
        val messenger = Messenger()
        val channel = MultiHandler(messenger as channels.CameraWrapper).payload as BasicChannel
        // The payload must be a BasicChannel named "flutter/keyevent" that holds the shared JSON
        // codec instance itself, not an equal one.
        assertEquals("flutter/keyevent", channel.name)
        assertSame(JsonMessageFormat.INSTANCE, channel.codec)

        // Only the content type is passed in. The test expects usage USAGE_MEDIA, no flags and
        // ALLOW_CAPTURE_BY_ALL for the rest.
        val attributes = MultiHandler(AudioAttributesSpec(AudioAttributes.CONTENT_TYPE_MUSIC)).payload as AudioAttributes
        assertEquals(listOf(AudioAttributes.CONTENT_TYPE_MUSIC, AudioAttributes.USAGE_MEDIA, 0, AudioAttributes.ALLOW_CAPTURE_BY_ALL),
            listOf(attributes.contentType, attributes.usage, attributes.flags, attributes.allowedCapturePolicy))

        val details = com.google.android.gms.internal.play_billing.zzbt()
        // assertSame requires the payload to be this very details object, not a copy.
        assertSame(details, MultiHandler(BillingOptions(details)).payload)
    }

    @Test fun acceptSendsCallbackThenRequestAndTheAnswerCompletesTheTask() {
        val received = mutableListOf<Any?>()
        var callback: IBinder? = null
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // enforceInterface fails the call when the interface token written first is not
                // the proxy's descriptor, so this also checks the parcel header.
                data.enforceInterface(ApiServiceProxy.DESCRIPTOR)
                // The callback binder must be read before the int and the string. This fixes the
                // parcel order as token, callback, then 1 and the request's "sync", with
                // transaction code 1.
                callback = data.readStrongBinder()
                received.addAll(listOf(code, data.readInt(), data.readString()))
                return true
            }
        }
        val completion = TaskCompletionSource<Void>()
        // The service is a local Binder, so the transact inside accept reaches onTransact on this
        // thread, and received is filled before the next assertion.
        MultiHandler(object : ApiCallOwner {}, ApiRequest("sync")).accept(ApiClient(ApiServiceProxy(service)), completion)
        assertEquals(listOf<Any?>(1, 1, "sync"), received)
        // Sending the request alone must not finish the task; only the answer through the callback
        // may.
        assertFalse(completion.task.isComplete)
        // Rewinding to position 0 lets the reader see the status 0 just written; without it the
        // read would start past the data. The test expects status 0 to make the task succeed.
        val answer = Parcel.obtain().apply { writeInt(0); setDataPosition(0) }
        callback!!.transact(1, answer, null, 0)
        assertTrue(completion.task.isSuccessful)
    }

    @Test fun cachedSettingsAreReadOrNull() {
        val dir = Files.createTempDirectory("files").toFile()
        val handler = MultiHandler(CrashlyticsFiles(dir))
        // No settings file yet, so the result is null rather than an exception.
        assertNull(handler.readCachedSettings())
        val file = java.io.File(dir, "com.crashlytics.settings.json")
        file.writeText("{\"cache_duration\": 3600}")
        // The file sits directly in the given directory under the name
        // "com.crashlytics.settings.json", and a valid body is parsed as JSON.
        assertEquals(3600, handler.readCachedSettings()!!.getInt("cache_duration"))
        file.writeText("{broken")
        // Malformed JSON must also give null instead of throwing.
        assertNull(handler.readCachedSettings())
    }

    @Test fun pendingUpdateRefreshesOnlyOnChange() {
        var refreshed = 0
        val useCase = object : CaptureUseCase {
            override val pendingValue = AtomicReference<Any?>(90)
            override fun currentValue() = 90
            override fun refresh() { refreshed++ }
        }
        val handler = MultiHandler(useCase, 0)
        // Pending 90 equals the current 90, so this check must not refresh.
        handler.checkPendingUpdate()
        useCase.pendingValue.set(180)
        handler.checkPendingUpdate()
        handler.checkPendingUpdate()
        // Only the change to 180 refreshes. The third check sees the same state and must not
        // refresh again, so the pending value has to be acted on only once.
        assertEquals(1, refreshed)
    }

    @Test fun messageAndGroupFieldsHaveTheirWireBytes() {
        val bytes = ByteArrayOutputStream()
        val out = CodedOutputStream.newInstance(bytes)
        val handler = MultiHandler(x_2(out))
        // Field 1, length-delimited: tag (1 << 3) | 2 = 0x0a, then length 2, then "hi".
        handler.writeMessageField(1, ByteString.copyFromUtf8("hi"))
        val schema = object : O0_2 {
            // The schema gets the handler itself as the writer, so the group body is written
            // through the same stream between the start and end tags.
            override fun d(message: MessageLite?, writer: kotlin.Any?) = (writer as MultiHandler).writeMessageField(3, ByteString.copyFromUtf8("x"))
        }
        // Group field 2 starts with tag (2 << 3) | 3 = 0x13 and ends with (2 << 3) | 4 = 0x14. The
        // body in between is field 3 as 0x1a, length 1, "x".
        handler.writeGroupField(2, Empty.getDefaultInstance(), schema)
        // CodedOutputStream buffers its output, so without a flush the byte array could still be
        // empty.
        out.flush()
        assertArrayEquals(byteArrayOf(0x0a, 2, 'h'.code.toByte(), 'i'.code.toByte(), 0x13, 0x1a, 1, 'x'.code.toByte(), 0x14), bytes.toByteArray())
        assertThrows(NullPointerException::class.java) { handler.writeGroupField(2, null, null) }
    }

    @Test fun holdersHandBackTheirValues() {
        // The future is already done on return, so the mapping runs during apply and not later.
        val future = MultiHandler(object : ValueMapper { override fun map(input: Any?) = "$input!" }, 0).apply("a")
        assertTrue(future.isDone)
        assertEquals("a!", future.get())
        val attachment = object : components.ProvidedComponent {}
        // get() must return the very attachment given to the channel.
        assertSame(attachment, MultiHandler(BasicChannel(Messenger(), "c", Any(), attachment), 0).get())
        val config = object : OptionConfig {}
        assertSame(config, MultiHandler(config, 0).getConfig())
    }

    @Test fun activityResultGoesToTheNewestRequestOnce() {
        val delivered = mutableListOf<List<Any?>>()
        val host = HostManagerImpl()
        host.store.active["f"] = object : HostedFragment {
            override fun deliverResult(requestCode: Int, resultCode: Int, data: Intent?) { delivered.add(listOf(requestCode, resultCode, data)) }
        }
        // Two requests are launched; "gone" has no active fragment, and ("f", 2) is the newest.
        host.launchedRequests.add(LaunchedRequest("gone", 1))
        host.launchedRequests.add(LaunchedRequest("f", 2))
        val data = Intent("done")
        val handler = MultiHandler(host, 0)
        // Result code -1 is Activity.RESULT_OK. The result is delivered three times, yet only one
        // delivery may reach the fragment.
        repeat(3) { handler.onResult(results.ActivityResultData(-1, data)) }
        // Only the newest request gets the result, with its request code 2 and the same Intent
        // instance.
        assertEquals(listOf(listOf(2, -1, data)), delivered)
    }

    @Test fun permissionCallbacksAnswerThePendingResult() {
        val reply = Reply()
        MultiHandler(reply, 0).j()
        MultiHandler(reply, 0).r(true)
        // j() must answer with the in-progress error and r(true) with success(true). Both go to
        // the same Reply, in that order.
        assertEquals(listOf(listOf("permissionRequestInProgress", "Another permission request is already in progress"), true), reply.replies)
    }

    @Test fun restorationGetParksUntilReadyAndPutStores() {
        // The data is in the awaiting state but not yet ready.
        val data = RestorationData().apply { awaiting = true }
        val handler = MultiHandler(data, 16)
        val parked = Reply()
        // A get before the data is ready must only mark it requested and park the sink, with no
        // reply.
        handler.onMethodCall(MethodInvocation("get", null), parked)
        assertTrue(data.requested)
        assertSame(parked, data.pendingSink)
        val reply = Reply()
        val bytes = byteArrayOf(1, 2)
        handler.onMethodCall(MethodInvocation("put", bytes), reply)
        // put must keep the caller's array itself, not a copy, and reply success(null).
        assertSame(bytes, data.storedBytes)
        data.ready = true
        handler.onMethodCall(MethodInvocation("get", null), reply)
        handler.onMethodCall(MethodInvocation("other", null), reply)
        // The three replies are: null from put, then the map from the get once ready, then
        // notImplemented for the unknown method.
        assertEquals(listOf(null, mapOf("enabled" to true, "data" to bytes), "notImplemented"), reply.replies)
        // The parked sink is never answered by these later calls.
        assertTrue(parked.replies.isEmpty())
    }

    @Test fun spellCheckCallsReachTheChecker() {
        val bridge = SpellCheckBridge()
        val handler = MultiHandler(bridge, 0)
        val reply = Reply()
        val call = MethodInvocation("SpellCheck.initiateSpellCheck", arrayListOf("en", "helo"))
        handler.onMethodCall(call, reply)
        // With no checker set, the call gets no reply at all, not even an error.
        assertTrue(reply.replies.isEmpty())
        bridge.checker = object : io.flutter.plugin.editing.i_2 {
            override fun a(locale: String?, text: String?, result: EventSink) {
                if (text == "fail") throw IllegalStateException("busy")
                // The list arguments arrive as locale and text, so "en" and "helo" come back
                // unchanged.
                result.success(listOf(locale, text))
            }
        }
        handler.onMethodCall(call, reply)
        handler.onMethodCall(MethodInvocation("SpellCheck.initiateSpellCheck", arrayListOf("en", "fail")), reply)
        handler.onMethodCall(MethodInvocation("other", null), reply)
        // A throw from the checker becomes an error with code "error" and the exception's message
        // "busy", and an unknown method gets notImplemented.
        assertEquals(listOf(listOf("en", "helo"), listOf("error", "busy"), "notImplemented"), reply.replies)
    }

    @Test fun runPostsTheOverlayTask() {
        val posted = mutableListOf<Pair<String, DelegatingRunnable>>()
        val handler = MultiHandler(object : TaskRunner { override fun runNamed(name: String, task: DelegatingRunnable) { posted.add(name to task) } }, 0)
        handler.run()
        assertEquals("build overlays", posted.single().first)
        // Exactly one task is posted, named "build overlays", and its target is the handler
        // itself.
        assertSame(handler, posted.single().second.target)
    }

    @Test fun settingsAtStartupSendCachedReports() {
        val sent = mutableListOf<Pair<Any?, String>>()
        val controller = ReportController(object : ReportUploader { override fun send(report: Any?, appId: String) { sent.add(report to appId) } }, AppInfo("app"))
        val handler = MultiHandler(StartupContext(controller), 0)
        // A null settings value completes with a null result and sends nothing.
        assertNull(handler.then(null).result)
        assertTrue(sent.isEmpty())
        assertNull(handler.then(Any()).result)
        assertTrue(controller.prepared)
        // Any non-null settings value prepares the controller and sends one report, here null,
        // under the app id "app". It also completes the startup task.
        assertEquals(listOf(null to "app"), sent)
        assertTrue(controller.startupCompletion.task.isComplete)
    }

    @Test fun quirkLookupsMatchSubclassesOrExactClass() {
        val sub = SubQuirk()
        val jpeg = IncorrectJpegMetadataQuirk()
        val quirks = MultiHandler(listOf(sub, jpeg))
        // hasInstanceOf matches subclasses, so the SubQuirk counts as a BaseQuirk.
        assertTrue(quirks.hasInstanceOf(BaseQuirk::class.java))
        assertFalse(quirks.hasInstanceOf(String::class.java))
        // findInstanceOf matches only the exact class, so BaseQuirk finds nothing while SubQuirk
        // finds sub.
        assertNull(quirks.findInstanceOf(BaseQuirk::class.java))
        assertSame(sub, quirks.findInstanceOf(SubQuirk::class.java))
        assertEquals(listOf(sub), quirks.findAllInstancesOf(BaseQuirk::class.java))
        // findAllInstancesOf matches subclasses and keeps list order.
        assertEquals(listOf(sub, jpeg), quirks.findAllInstancesOf(DeviceQuirk::class.java))
        // joinClassNames joins simple class names with " | " in list order.
        assertEquals("SubQuirk | IncorrectJpegMetadataQuirk", MultiHandler.joinClassNames(quirks))
    }

    /**
     * Support does not depend on the request or the camera, and toString gives the name, so a
     * resolved set prints as "[R, A]".
     */
    private class Feature(val name: String, val supported: Boolean = true) : CameraFeature {
        override fun isSupported(request: FeatureGroupRequest, cameraInfo: CameraInfoSource) = supported
        override fun toString() = name
    }

    /**
     * The camera lambda decides which feature sets the camera supports, and R is always required.
     * A resolved group is turned into its feature list's text; any other result, such as
     * UnsupportedGroup, is returned as it is.
     */
    private fun resolve(camera: (Set<*>) -> Boolean, vararg candidates: Feature): Any {
        val required = Feature("R")
        val request = FeatureGroupRequest(setOf(required), null)
        val info = object : CameraInfoSource { override fun supportsGroup(features: Set<*>, useCases: List<*>?) = camera(features) }
        val result = MultiHandler(info, 0).resolveFeatureGroup(request, arrayListOf(*candidates), 0, emptyList<Any>())
        return (result as? ResolvedGroup)?.featureSet?.features?.toString() ?: result
    }

    @Test fun featureGroupIsTheFirstSupportedCombination() {
        val a = Feature("A")
        // Sets of three are rejected, so R with both A and B fails. The expected "[R, A]" shows
        // that A, listed first, wins over B.
        assertEquals("[R, A]", resolve({ it.size < 3 }, a, Feature("B")))
        // Any set holding A is rejected, so B is taken next.
        assertEquals("[R, B]", resolve({ a !in it }, a, Feature("B")))
        // A reports itself unsupported, so it is left out even though the camera accepts every
        // set.
        assertEquals("[R]", resolve({ true }, Feature("A", false)))
        // The camera rejects even R alone, so the shared UnsupportedGroup instance comes back.
        assertSame(UnsupportedGroup.INSTANCE, resolve({ false }, a))
    }

    @Test fun keysForTargetUseLimboOrTheUnionOfViews() {
        val state = SyncState()
        val handler = MultiHandler(object : SyncEngineHost { override fun currentState() = state }, 0)
        state.limboByTarget[1] = LimboEntry("doc", true)
        // Target 1 has a limbo entry flagged true, so its one key is the whole answer.
        assertEquals(listOf("doc"), handler.keysForTarget(1).toList())
        // The two QueryKey instances are distinct keys in the map of views.
        val (q1, q2) = listOf(QueryKey(), QueryKey())
        state.limboByTarget[2] = LimboEntry("doc", false)
        state.queriesByTarget[2] = listOf(q1, q2)
        state.viewsByQuery[q1] = QueryView(SyncedView(DocumentKeys.EMPTY_SET.insert("a").insert("b").insert("c")))
        state.viewsByQuery[q2] = QueryView(SyncedView(DocumentKeys.EMPTY_SET.insert("d").insert("a")))
        // Target 2's limbo entry is flagged false, so the keys come from its queries' views. {a,
        // b, c} and {d, a} merge into a, b, c, d, with a listed once.
        assertEquals(listOf("a", "b", "c", "d"), handler.keysForTarget(2).toList())
        // A target with neither limbo nor queries gives an empty result.
        assertEquals(emptyList<Any?>(), handler.keysForTarget(3).toList())
    }

    private fun packet(image: ClosableImage, exif: ExifData?, rect: Rect, matrix: Matrix = Matrix()) =
        ProcessingInput(ImagePacket(image, exif, Size(8, 8), rect, 90, matrix, "result"), 90)

    /**
     * The helper builds a one-plane image from the given bytes and EXIF data read from an empty
     * stream. It checks that encodeImage carries EXIF, format, size, crop, rotation and capture
     * result through unchanged, then returns the encoded bytes.
     */
    private fun encode(quirks: MultiHandler?, vararg bytes: Int): ByteArray {
        val exif = ExifData(ExifStreamReader(ByteArrayInputStream(ByteArray(0))))
        val input = packet(Image(Plane(ByteArray(bytes.size) { bytes[it].toByte() }, 0)), exif, Rect(1, 2, 3, 4))
        val packet = MultiHandler(quirks).encodeImage(input, ImageFormat.JPEG)
        assertEquals(listOf<Any?>(exif, ImageFormat.JPEG, Size(8, 8), Rect(1, 2, 3, 4), 90, "result"),
            listOf(packet.exif, packet.format, packet.size, packet.rect, packet.rotation, packet.captureResult))
        return packet.bytes
    }

    @Test fun jpegBytesAreTrimmedOnlyWithTheQuirk() {
        val quirk = MultiHandler(listOf(IncorrectJpegMetadataQuirk()))
        // SOI (FF D8), then APP0 (FF E0) with length 4, which counts its own two length bytes,
        // then SOS (FF DA) with length 2.
        val wellFormed = intArrayOf(0xff, 0xd8, 0xff, 0xe0, 0, 4, 0, 0, 0xff, 0xda, 0, 2)
        // Without the quirk, the bytes before FF D8 stay.
        assertArrayEquals(byteArrayOf(1, 2, 0xff.toByte(), 0xd8.toByte()), encode(null, 1, 2, 0xff, 0xd8))
        // With the quirk, everything before the first FF D8 is dropped: [1, 2, FF, D8] becomes
        // [FF, D8].
        assertArrayEquals(byteArrayOf(0xff.toByte(), 0xd8.toByte()), encode(quirk, 1, 2, 0xff, 0xd8))
        // Data that already starts with FF D8 keeps all 12 bytes.
        assertEquals(12, encode(quirk, *wellFormed).size)
        // No FF D8 pair is present, so nothing is trimmed.
        assertArrayEquals(byteArrayOf(0, 1, 2, 0xff.toByte()), encode(quirk, 0, 1, 2, 0xff))
        val input = packet(Image(Plane(ByteArray(2), 0)), null, Rect())
        // Unlike the encode calls, this input has no EXIF data and an empty crop, and the test
        // expects a NullPointerException.
        assertThrows(NullPointerException::class.java) { MultiHandler(null as MultiHandler?).encodeImage(input, ImageFormat.JPEG) }
    }

    @Test fun capturedImageIsTheEncodedCrop() {
        // Y is 8x8 with row stride 8; U and V are 4x4 with stride 4 each.
        val image = Image(Plane(ByteArray(64) { (it * 4).toByte() }, 8), Plane(ByteArray(16) { 100 }, 4), Plane(ByteArray(16) { -100 }, 4))
        val packet = MultiHandler.createCapturedImage(packet(image, null, Rect(2, 2, 6, 8), Matrix().apply { setScale(2f, 2f) }))
        assertEquals(listOf(0xff.toByte(), 0xd8.toByte()), packet.bytes.take(2))
        assertEquals(4, packet.exif!!.reader.exif.getAttributeInt(android.media.ExifInterface.TAG_IMAGE_WIDTH, 0))
        // The crop (2, 2, 6, 8) is 4 wide and 6 tall, so the output is 4x6 JPEG data with its rect
        // moved to the origin. The EXIF width of 4 agrees with this.
        assertEquals(listOf<Any?>(ImageFormat.JPEG, Size(4, 6), Rect(0, 0, 4, 6)), listOf(packet.format, packet.size, packet.rect))
        // After the input's scale of 2, a translation by minus the crop's left and top (2, 2) maps
        // coordinates into the cropped image.
        assertEquals(Matrix().apply { setScale(2f, 2f); postTranslate(-2f, -2f) }, packet.matrix)
        // This crop runs past the 8x8 image, so creation must throw the CapturedImage exception.
        assertThrows(CapturedImage::class.java) { MultiHandler.createCapturedImage(packet(image, null, Rect(6, 6, 12, 12))) }
    }

    @Test fun videoEventChannelIsRegisteredUnderItsName() {
        val base = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents"
        val messenger = Messenger()
        // An empty suffix registers under the base name alone.
        val plain = MultiHandler.createVideoEventChannel(messenger, "")
        val named = MultiHandler.createVideoEventChannel(messenger, "7")
        // A non-empty suffix is appended after a dot, giving "$base.7".
        assertEquals(setOf(base, "$base.7"), messenger.handlers.keys)
        assertSame(plain.payload, (messenger.handlers[base] as streams.ScannerHolder).forwarder.buffer)
        // The handler registered under each name forwards into the buffer that is the returned
        // channel's payload.
        assertSame(named.payload, (messenger.handlers["$base.7"] as streams.ScannerHolder).forwarder.buffer)
    }
}
