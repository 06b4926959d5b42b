/*
 * Implements many unrelated callback and holder interfaces in one class, and the constructor used
 * decides which role an instance plays. Each constructor stores one object in `payload` and a role
 * number in `kind`. Each method then casts `payload` back to the type its role expects. The main
 * roles are: Flutter channel handlers for restoration and spell-check calls, a cached-settings
 * reader, device-quirk list lookups, a recursive camera feature-group resolver, a document-key
 * union for sync targets, JPEG packet builders, and wrappers around Play services parcels and
 * tasks. Calling a method on an instance built for another role fails with a `ClassCastException`
 * at the cast.
 */
package app.platform

import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.AudioAttributes
import android.os.Build
import android.os.Parcel
import android.util.Log
import android.util.Size
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import billing.BillingOptions
import callbacks.HostCallback
import camera.CameraInfoSource
import camera.ConfigHolder
import camera.DeviceQuirk
import camera.OptionConfig
import capture.CaptureUseCase
import capture.CapturedImage
import capture.ClosableImage
import capture.FeatureGroupRequest
import channels.CallHandler
import channels.CallResult
import channels.CameraWrapper
import channels.JsonCallFormat
import channels.JsonMessageFormat
import channels.MethodInvocation
import channels.NamedMethodChannel
import channels.StreamChannel
import checks.ConfigCheckException
import codec.EncodeFailure
import com.dexterous.flutterlocalnotifications.h_2
import com.google.android.gms.common.api.internal.u_2
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.internal.base.zac
import com.google.android.gms.internal.play_billing.zzbt
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.Y_2
import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import com.google.protobuf.O0_2
import com.google.protobuf.WireFormat
import com.google.protobuf.d0_2
import com.google.protobuf.x_2
import components.ProvidedComponent
import concurrent.PendingResult
import crashreports.ReportController
import crashreports.SettingsStore
import dart.EngineExecutor
import di.InstanceSupplier
import documents.DocumentKeys
import events.EventBuffer
import exif.ExifStreamReader
import features.CameraFeature
import featuresets.FeatureSet
import fragmenthost.HostManagerImpl
import functions.ValueMapper
import futures.AsyncTransform
import futures.ImmediateFutures
import imagecapture.JpegQuirkHolder
import imageutil.ExifData
import media.AudioAttributesApi32
import media.AudioAttributesSpec
import messaging.BasicChannel
import org.json.JSONObject
import packets.EncodedPacket
import platformcompat.AudioAttributesApi29
import processing.ProcessingInput
import remoteapi.ApiCallOwner
import remoteapi.ApiClient
import remoteapi.ApiRequest
import remoteapi.ApiServiceProxy
import remoteapi.ResultCallbackStub
import reporting.CrashlyticsFiles
import resolution.ResolutionResult
import resolution.ResolvedGroup
import resolution.UnsupportedGroup
import restoration.EventSink
import restoration.RestorationData
import results.ActivityResultData
import results.ResultCallback
import runnables.DelegatingRunnable
import scheduling.ScheduledTask
import scheduling.TaskRunner
import sortedsets.SortedKeySet
import spellcheck.SpellCheckBridge
import startup.StartupContext
import streams.ScannerHolder
import syncstate.QueryKey
import syncstate.QueryView
import syncstate.SyncEngineHost
import validation.FeatureGroupValidator
import video.VideoEventCodec
import video.VideoEventForwarder
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.Buffer
import java.util.Arrays
import java.util.Objects

/**
 * Instances are fixed to one role at construction. Only `onMethodCall` reads `kind`; every other
 * method relies on `payload` holding the type its cast expects.
 */
class MultiHandler : InstanceSupplier, ConfigHolder, SuccessContinuation<Any?, Any?>, AsyncTransform,
    ResultCallback, CallHandler, u_2, h_2, com.google.android.gms.common.internal.d_2, ScheduledTask,
    HostCallback {

    /**
     * Role number set once by each constructor. In `onMethodCall`, 16 selects the restoration
     * handler and any other value selects the spell-check handler.
     */
    @JvmField
    val kind: Int

    /**
     * The single object the chosen role works on. It is mutable, but no shown method reassigns it
     * after construction.
     */
    @JvmField
    var payload: Any? = null

    constructor() {
        this.kind = 26
    }

    /**
     * Keeps only the billing options' details, cast to the billing type, as the payload.
     */
    constructor(options: BillingOptions) {
        this.kind = 20
        this.payload = options.details as zzbt?
    }

    constructor(owner: ApiCallOwner, request: ApiRequest) {
        this.kind = 18
        this.payload = request
    }

    /**
     * General-purpose constructor for roles whose payload needs no setup, such as the handler
     * returned by `createVideoEventChannel`.
     */
    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Creates the navigation method channel on the given executor with a JSON call format, stores
     * it, then attaches a handler built with argument 5.
     */
    constructor(executor: EngineExecutor) {
        this.kind = 15
        val handler = Y_2(5)
        val channel = NamedMethodChannel(executor, "flutter/navigation", JsonCallFormat.INSTANCE, null)
        this.payload = channel
        channel.setHandler(handler)
    }

    /**
     * The output object gets a back-reference to this handler through its field `a`, so the two
     * point at each other.
     */
    constructor(output: x_2) {
        this.kind = 24
        d0_2.a(output, "output")
        this.payload = output
        output.a = this
    }

    /**
     * The payload is the settings cache file inside the files directory that `readCachedSettings`
     * later opens; the file need not exist yet.
     */
    constructor(files: CrashlyticsFiles) {
        this.kind = 12
        this.payload = File(files.filesDir, "com.crashlytics.settings.json")
    }

    /**
     * Copies the list, so later changes to the caller's list are not seen by the lookups. A null
     * list makes the `ArrayList` constructor throw.
     */
    constructor(list: List<*>?) {
        this.kind = 10
        this.payload = ArrayList(list)
    }

    constructor(messenger: CameraWrapper) {
        this.kind = 14
        this.payload = BasicChannel(messenger, "flutter/keyevent", JsonMessageFormat.INSTANCE, null)
    }

    /**
     * Builds fixed audio attributes: the content type comes from the spec, flags are 0 and usage
     * is media.
     */
    constructor(spec: AudioAttributesSpec) {
        this.kind = 19
        val builder = AudioAttributes.Builder()
            .setContentType(spec.contentType)
            .setFlags(0)
            .setUsage(AudioAttributes.USAGE_MEDIA)
        // The SDK checks keep the newer builder options off devices below API 29 and API 32, where
        // those builder calls are not available.
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.Q) {
            AudioAttributesApi29.applyCapturePolicy(builder)
        }
        if (sdk >= Build.VERSION_CODES.S_V2) {
            AudioAttributesApi32.applySpatializationBehavior(builder)
            AudioAttributesApi32.applyContentSpatialized(builder)
        }
        this.payload = builder.build()
    }

    /**
     * Wraps the given handler, which may be null, in a holder; `encodeImage` reads the holder's
     * quirk to decide whether to trim JPEG bytes.
     */
    constructor(quirks: MultiHandler?) {
        this.kind = 8
        this.payload = JpegQuirkHolder(quirks)
    }

    /**
     * Returns the parsed JSON from the cache file, or null when the file is missing, unreadable or
     * not valid JSON. Failures are logged, never thrown.
     */
    fun readCachedSettings(): JSONObject? {

        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var inputStream: FileInputStream? = null
        try {
            try {
                val settingsFile = this.payload as File
                // The stream is opened only when the file exists, so on the missing-file path the
                // `finally` block passes a null stream to `closeQuietly`.
                if (settingsFile.exists()) {
                    inputStream = FileInputStream(settingsFile)
                    return JSONObject(SettingsStore.readFully(inputStream))
                }
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                return null
            } catch (exception: Exception) {
                Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", exception)
                return null
            }
        } finally {
            SettingsStore.closeQuietly(
                inputStream,
                "Error while closing settings cache file."
            )
        }
    }

    /**
     * Consumes the pending value: `getAndSet(null)` clears it, so a second call with no new value
     * in between returns at the null check.
     */
    fun checkPendingUpdate() {
        val useCase = payload as CaptureUseCase
        // Locking on the pending holder keeps the read-and-compare below atomic with respect to
        // other code that locks on the same object.
        synchronized(useCase.pendingValue) {
            val update = useCase.pendingValue.getAndSet(null) as Int?
            if (update == null) {
                return
            }
            // Refreshes only on a real change. For example, pending 90 against current 90 does
            // nothing, while pending 180 against current 90 calls `refresh`.
            if (update != useCase.currentValue()) {
                useCase.refresh()
            }
        }
    }

    fun writeMessageField(fieldNumber: Int, value: ByteString) {
        val output = payload as x_2
        output.m(fieldNumber, value)
    }

    /**
     * Writes the value between two calls on the output that carry the same field number, a
     * start-group tag before and an end-group tag after, so these three steps must stay in this
     * order. A null `schema` throws at `!!`.
     */
    fun writeGroupField(fieldNumber: Int, value: Any?, schema: O0_2?) {
        val message = value as MessageLite?
        val output = payload as x_2
        output.A(fieldNumber, WireFormat.WIRETYPE_START_GROUP)
        schema!!.d(message, output.a)
        output.A(fieldNumber, WireFormat.WIRETYPE_END_GROUP)
    }

    /**
     * Sends the request to the remote service as one parcel. The callback wraps the completion
     * source, so the service's answer completes that task.
     */
    override fun accept(clientObject: Any?, completion: Any?) {
        val client = clientObject as ApiClient
        val source = completion as TaskCompletionSource<*>
        val callback = ResultCallbackStub(0, source)
        val service: zaa = client.getService() as ApiServiceProxy
        val parcel: Parcel = service.zaa()
        // Parcel contents are read back by position, so writing the callback before the request is
        // part of the call's format.
        zac.zad(parcel, callback)
        zac.zac(parcel, payload as ApiRequest?)
        service.zac(1, parcel)
    }

    /**
     * `map` runs synchronously here, so an exception it throws reaches the caller directly rather
     * than being stored in the returned future.
     */
    override fun apply(input: Any?): PendingResult {
        return ImmediateFutures.of((payload as ValueMapper).map(input))
    }

    /**
     * Returns the channel's attachment as a component, after passing it to `h`; the result may be
     * null.
     */
    override fun get(): Any? {
        val component = (payload as BasicChannel).attachment as ProvidedComponent?
        com.bumptech.glide.d_2.h(component)
        return component
    }

    override fun getConfig(): OptionConfig {
        return payload as OptionConfig
    }

    /**
     * Routes an activity result to the fragment that started the most recent still-pending
     * request.
     */
    override fun onResult(value: Any?) {
        val result = value as ActivityResultData
        val host = payload as HostManagerImpl
        // `pollLast` takes the newest launch first and removes it, so requests are matched
        // last-in, first-out, and each is answered at most once.
        val request = host.launchedRequests.pollLast()
        if (request == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = request.who
        val fragment = host.store.findActive(who)
        if (fragment != null) {
            val resultCode = result.resultCode
            fragment.deliverResult(request.requestCode, resultCode, result.data)
        } else {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
        }
    }

    /**
     * Rejects an overlapping permission request by sending an error on the pending result.
     */
    override fun j() {
        (payload as CallResult).error(
            "permissionRequestInProgress",
            "Another permission request is already in progress",
            null
        )
    }

    /**
     * Handles incoming channel calls. Every reply goes through `EventSink`, so the result object
     * must be one.
     */
    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        when (this.kind) {
            16 -> {
                val method = call.method
                val state = payload as RestorationData
                when (method) {
                    "get" -> {
                        // Records that a reader asked for data even if the reply has to wait.
                        state.requested = true
                        // Replies at once when data is ready or no data is being awaited;
                        // otherwise the sink is parked in `pendingSink` for a later reply.
                        if (state.ready || !state.awaiting) {
                            val map = RestorationData.toReply(state.storedBytes)
                            (result as EventSink).success(map)
                        } else {
                            state.pendingSink = result as EventSink
                        }
                    }
                    "put" -> {
                        // Stores the raw bytes as sent, and null is stored as is. Nothing parked
                        // in `pendingSink` is answered by this branch.
                        state.storedBytes = call.arguments as ByteArray?
                        (result as EventSink).success(null)
                    }
                    else -> (result as EventSink).notImplemented()
                }
            }
            else -> {
                // Any `kind` other than 16 is treated as the spell-check role, and calls are
                // handled only while a checker is set.
                val bridge = payload as SpellCheckBridge
                if (bridge.checker != null) {
                    val method = call.method
                    val arguments = call.arguments
                    if (method == "SpellCheck.initiateSpellCheck") {
                        try {
                            // Expects a list whose first two entries are strings, passed in that
                            // order. A cast or index failure is not caught here; only an
                            // `IllegalStateException` becomes an error reply.
                            val list = arguments as ArrayList<*>
                            val locale = list[0] as String?
                            val text = list[1] as String?
                            (bridge.checker as io.flutter.plugin.editing.i_2).a(locale, text, (result as EventSink))
                        } catch (exception: IllegalStateException) {
                            (result as EventSink).error("error", exception.message, null)
                        }
                    } else {
                        (result as EventSink).notImplemented()
                    }
                }
            }
        }
    }

    /**
     * Reports the boolean outcome on the pending result.
     */
    override fun r(granted: Boolean) {
        (payload as CallResult).success(granted)
    }

    /**
     * Posts a delegating task, built from this handler with code 17, to the runner under a fixed
     * name.
     */
    override fun run() {
        val task = DelegatingRunnable(this, 17)
        (this.payload as TaskRunner).runNamed("build overlays", task)
    }

    /**
     * Sends cached reports once startup settings arrive. The returned task always completes with
     * null, whether or not the settings are present.
     */
    override fun then(settings: Any?): Task<Any?> {
        // Without settings no reports are sent and the startup completion is left untouched.
        if (settings == null) {
            Log.w(
                "FirebaseCrashlytics",
                "Received null app settings at app startup. Cannot send cached reports",
                null
            )
            return Tasks.forResult(null)
        }
        val startup = this.payload as StartupContext
        ReportController.prepare(startup.controller)
        val controller = startup.controller
        controller.uploader.send(null, controller.appInfo.id)
        // `trySetResult` ignores the call if the completion was already set, so repeated calls do
        // not throw.
        controller.startupCompletion.trySetResult(null)
        return Tasks.forResult(null)
    }

    /**
     * Matches subclasses too: asking for a base quirk type is true if any stored quirk extends or
     * implements it.
     */
    fun hasInstanceOf(type: Class<*>?): Boolean {
        @Suppress("UNCHECKED_CAST")
        val quirks = payload as ArrayList<DeviceQuirk>
        for (quirk in quirks) {
            if (type!!.isAssignableFrom(quirk::class.java)) {
                return true
            }
        }
        return false
    }

    /**
     * Unlike `hasInstanceOf`, this needs an exact class match, so a subclass instance is not
     * returned for its parent type. The first match in list order wins.
     */
    fun findInstanceOf(type: Class<*>): DeviceQuirk? {
        @Suppress("UNCHECKED_CAST")
        val quirks = payload as ArrayList<DeviceQuirk>
        for (quirk in quirks) {
            if (quirk::class.java == type) {
                return quirk
            }
        }
        return null
    }

    /**
     * Returns a new list of every quirk assignable to the type, in stored order; it is empty, not
     * null, when nothing matches.
     */
    fun findAllInstancesOf(type: Class<*>?): ArrayList<DeviceQuirk> {
        val matches = ArrayList<DeviceQuirk>()
        @Suppress("UNCHECKED_CAST")
        val quirks = payload as ArrayList<DeviceQuirk>
        for (quirk in quirks) {
            if (type!!.isAssignableFrom(quirk::class.java)) {
                matches.add(quirk)
            }
        }
        return matches
    }

    /** Tries every combination of the optional groups, preferring those that include earlier groups. */
    fun resolveFeatureGroup(
        request: FeatureGroupRequest,
        candidates: ArrayList<*>,
        index: Int,
        selected: List<*>
    ): ResolutionResult {
        // Base case: every candidate has been either taken or skipped, so the chosen set is
        // checked. The recursion tries 2^n combinations in the worst case.
        if (index >= candidates.size) {
            val required = request.features
            // Set union, so a candidate that is already among the required features adds nothing.
            val set = required + selected
            com.bumptech.glide.d_2.l(
                "DefaultFeatureGroupResolver",
                "getFeatureListResolvedByPriority: features = " + set + ", useCases = " + request.useCases
            )
            val featureSet = FeatureSet(set)
            val cameraInfo = payload as CameraInfoSource
            val iterator = set.iterator()
            // Each feature must report support on its own before the whole group is validated. Any
            // unsupported feature or validation failure breaks out to `UnsupportedGroup`.
            while (true) {
                if (!iterator.hasNext()) {
                    try {
                        FeatureGroupValidator.validate(cameraInfo, request, featureSet)
                    } catch (exception: IllegalArgumentException) {
                        com.bumptech.glide.d_2.m(
                            "CameraInfoInternal",
                            "CameraInfoInternal.isResolvedFeatureGroupSupported failed",
                            exception
                        )
                        break
                    } catch (exception: ConfigCheckException) {
                        com.bumptech.glide.d_2.m(
                            "CameraInfoInternal",
                            "CameraInfoInternal.isResolvedFeatureGroupSupported failed",
                            exception
                        )
                        break
                    }
                    // The only success path: every feature is supported and validation threw
                    // nothing.
                    return ResolvedGroup(FeatureSet(set))
                }
                val feature = iterator.next() as CameraFeature
                if (!feature.isSupported(request, cameraInfo)) {
                    com.bumptech.glide.d_2.l("CameraInfoInternal", "$feature is not supported.")
                    break
                }
            }
            return UnsupportedGroup.INSTANCE
        }
        // Tries including the candidate first, then skipping it. For candidates [A, B] the order
        // is {A,B}, {A}, {B}, {}, and the first supported set is returned.
        val next = index + 1
        val withCandidate = resolveFeatureGroup(request, candidates, next, selected + candidates[index])
        if (withCandidate is ResolvedGroup) {
            return withCandidate
        }
        return resolveFeatureGroup(request, candidates, next, selected)
    }

    /**
     * Returns the document keys a target currently covers, built from the sync engine's current
     * state.
     */
    fun keysForTarget(targetId: Int): SortedKeySet {
        val state = (payload as SyncEngineHost).currentState()
        val limbo = state.limboByTarget.get(targetId)
        var keys: SortedKeySet
        // A target tracking a single limbo document that has been received covers just that key.
        if (limbo != null && limbo.received) {
            keys = DocumentKeys.EMPTY_SET.insert(limbo.key)
        } else {
            keys = DocumentKeys.EMPTY_SET
            val byTarget = state.queriesByTarget
            if (byTarget.containsKey(targetId)) {
                @Suppress("UNCHECKED_CAST")
                for (query in byTarget.get(targetId) as List<QueryKey>) {
                    val views = state.viewsByQuery
                    if (views.containsKey(query)) {
                        // Union of the synced keys of every view for the target's queries.
                        // `insert` returns the set to keep using, so results are reassigned.
                        var other = (views.get(query) as QueryView).view.syncedKeys
                        // Insert the smaller set into the larger one.
                        if (keys.map.size() >= other.map.size()) {
                            // After the swap, `keys` holds the smaller set. For example, merging 8
                            // existing keys with a 2-key view inserts 2 keys rather than 8.
                            val swapped = other
                            other = keys
                            keys = swapped
                        }
                        val iterator = keys.iterator()
                        while (true) {
                            if (!iterator.inner.hasNext()) {
                                break
                            }
                            other = other.insert(iterator.next())
                        }
                        keys = other
                    }
                }
            }
        }
        return keys
    }

    /**
     * Builds a packet from the image's first plane. When a metadata quirk is present, bytes in
     * front of the real JPEG start may be cut off.
     */
    fun encodeImage(input: ProcessingInput, format: Int): EncodedPacket {
        val packet = input.packet
        val image = packet.image() as ClosableImage
        val quirk = (payload as JpegQuirkHolder).quirk as IncorrectJpegMetadataQuirk?
        var start = 0
        var bytes: ByteArray
        // Only quirked devices get the segment walk; otherwise the plane is copied as is.
        if (quirk != null) {
            val buffer = image.planes()[0].buffer()
            val capacity = buffer.capacity()
            bytes = ByteArray(capacity)
            (buffer as Buffer).rewind()
            buffer.get(bytes)
            // Both scans begin at offset 2, after the two bytes that open the stream.
            var searchIndex = 2
            var segmentIndex = 2
            // Walk the JPEG segments up to the start-of-scan marker; if the structure breaks
            // before that, look for a start-of-image marker and drop the bytes in front of it.
            while (true) {
                // A segment is followed only while a full 4-byte header fits and begins with the
                // marker byte -1. Otherwise the code falls back to searching.
                if (segmentIndex + 4 <= capacity && bytes[segmentIndex] == (-1).toByte()) {
                    if (bytes[segmentIndex + 1] != (-38).toByte()) {
                        // Jumps over the segment using its big-endian length plus the 2 marker
                        // bytes. For example, length bytes 0x00 0x10 at index 2 move the index to
                        // 2 + 16 + 2 = 20.
                        segmentIndex += ((bytes[segmentIndex + 2].toInt() and 0xff) shl 8 or
                            (bytes[segmentIndex + 3].toInt() and 0xff)) + 2
                        continue
                    }
                } else {
                    // Scans byte pairs for a start-of-image marker. If none is found, `start`
                    // becomes -1 and the untrimmed copy is kept.
                    while (true) {
                        val nextIndex = searchIndex + 1
                        if (nextIndex >= capacity) {
                            start = -1
                            break
                        }
                        if (bytes[searchIndex] == (-1).toByte() && bytes[nextIndex] == (-40).toByte()) {
                            start = searchIndex
                            break
                        }
                        searchIndex = nextIndex
                    }
                    if (start == -1) {
                        break
                    }
                }
                // Reached with `start` 0 when the walk hits start-of-scan, or with the found
                // offset after a fallback search. It keeps bytes up to the buffer's limit.
                bytes = Arrays.copyOfRange(bytes, start, buffer.limit())
                break
            }
        } else {
            val buffer = image.planes()[0].buffer()
            bytes = ByteArray(buffer.capacity())
            (buffer as Buffer).rewind()
            buffer.get(bytes)
        }
        // The packet's Exif is required; a null value throws here, before the packet is built.
        val exif = packet.exif()
        Objects.requireNonNull(exif)
        val size = packet.size()
        val rect = packet.cropRect()
        val rotation = packet.rotationDegrees()
        val matrix = packet.sensorToBufferTransform()
        val captureResult = packet.captureResult()
        return EncodedPacket(bytes, exif, format, size, rect, rotation, matrix, captureResult)
    }

    companion object {
        @JvmStatic
        @Throws(CapturedImage::class)
        fun createCapturedImage(input: ProcessingInput): EncodedPacket {
            val packet = input.packet
            val image = packet.image() as ClosableImage
            val rect = packet.cropRect()
            val bytes: ByteArray
            try {
                // Encode failures are rethrown as `CapturedImage` with a message, so callers see a
                // single exception type.
                bytes = com.bumptech.glide.d_2.W(image, rect, input.jpegQuality, packet.rotationDegrees())
            } catch (failure: EncodeFailure) {
                throw CapturedImage("Failed to encode the image to JPEG.", failure)
            }
            val exif: ExifData
            try {
                val stream = ByteArrayInputStream(bytes)
                // Exif is parsed back from the newly encoded bytes, not taken from the source
                // packet.
                exif = ExifData(ExifStreamReader(stream))
            } catch (e: IOException) {
                throw CapturedImage("Failed to extract Exif from YUV-generated JPEG", e)
            }
            // Size and rect now describe the cropped output. For example, a crop of (100, 50, 740,
            // 530) gives size 640x480 and rect (0, 0, 640, 480).
            val size = Size(rect.width(), rect.height())
            val croppedRect = Rect(0, 0, rect.width(), rect.height())
            val rotation = packet.rotationDegrees()
            val matrix = packet.sensorToBufferTransform()
            val transform = Matrix(matrix)
            // Shifts the sensor-to-buffer transform by the crop offset, (-100, -50) in the example
            // above, so points land in the cropped buffer's coordinates.
            transform.postTranslate(-rect.left.toFloat(), -rect.top.toFloat())
            val captureResult = packet.captureResult()
            return EncodedPacket(bytes, exif, ImageFormat.JPEG, size, croppedRect, rotation, transform, captureResult)
        }

        @JvmStatic
        fun joinClassNames(quirks: MultiHandler): String {
            @Suppress("UNCHECKED_CAST")
            return (quirks.payload as ArrayList<DeviceQuirk>)
                .map { it::class.java.simpleName }
                .joinToString(" | ")
        }

        /** Registers the video event channel for the given instance and returns a handler around its event buffer. */
        @JvmStatic
        fun createVideoEventChannel(messenger: CameraWrapper, instanceName: String): MultiHandler {
            // The same buffer is both fed by the forwarder and stored in the returned handler, so
            // both share one event queue; it is created with argument 20.
            val buffer = EventBuffer(20)
            val forwarder = VideoEventForwarder(buffer)
            // A non-empty instance name is added as a suffix, so separate instances get separate
            // channels; an empty name uses the base channel.
            val channelName = if (instanceName.length > 0) {
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents.$instanceName"
            } else {
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents"
            }
            val handler = ScannerHolder(forwarder, 2)
            StreamChannel(messenger, channelName, VideoEventCodec.INSTANCE).setStreamHandler(handler)
            // Kind 29 is not 16, but this instance is only meant to hold the buffer, not to be
            // registered as a method-call handler.
            return MultiHandler(buffer, 29)
        }
    }
}
