// Builds the real classes and runs a few jobs of each on values made here. None needs Android at run time.
package example

import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import app.dispatch.MultiTaskRunner
import app.platform.MultiHandler
import camera.DeviceQuirk
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.x_2
import settings.RegistryHolder
import settings.TagUpdater
import tags.TagOwner
import tags.TagRegistry
import tags.TagStore
import java.io.ByteArrayOutputStream

/**
 * FlashQuirk is a DeviceQuirk but not an IncorrectJpegMetadataQuirk, so the lookups below tell the
 * two apart.
 */
class FlashQuirk : DeviceQuirk

fun main() {
    val store = object : TagStore {
        // The store only prints, so the output shows each key and tag list it receives.
        override fun update(key: String, tags: List<String>) = println("store: $key = $tags")
    }
    // The owner runs each task at once on the calling thread, so the prints appear in call order.
    val registry = TagRegistry("userId", store, TagOwner { it.run() })
    // Job 22 runs twice, with a padded and a plain id, so the output shows how the updater handles
    // surrounding spaces.
    MultiTaskRunner(22, TagUpdater(RegistryHolder(registry)), "  user-42  ").run()
    MultiTaskRunner(22, TagUpdater(RegistryHolder(registry)), "user-42").run()
    MultiTaskRunner(99, registry, listOf("beta", "tester")).run()

    val quirks = MultiHandler(listOf(FlashQuirk(), IncorrectJpegMetadataQuirk()))
    println("has DeviceQuirk: " + quirks.hasInstanceOf(DeviceQuirk::class.java))
    println("JPEG quirk: " + quirks.findInstanceOf(IncorrectJpegMetadataQuirk::class.java))
    println("quirks: " + MultiHandler.joinClassNames(quirks))

    val bytes = ByteArrayOutputStream()
    val out = CodedOutputStream.newInstance(bytes)
    // Field 1, length-delimited: tag 0x0a, length 2, then 'h' and 'i'.
    MultiHandler(x_2(out)).writeMessageField(1, ByteString.copyFromUtf8("hi"))
    // CodedOutputStream buffers, so the bytes are only in the array after the flush.
    out.flush()
    // Prints "0a 02 68 69".
    println("field 1 on the wire: " + bytes.toByteArray().joinToString(" ") { "%02x".format(it) })
}
