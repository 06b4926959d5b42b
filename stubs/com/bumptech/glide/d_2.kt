// Stand-in for an outside library's logging and YUV-to-JPEG helper; a small working replacement.
package com.bumptech.glide

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import capture.ClosableImage
import codec.EncodeFailure
import java.io.ByteArrayOutputStream

object d_2 {
    @JvmStatic
    fun h(x: Any?): Any? = x

    @JvmStatic
    fun l(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun m(tag: String, msg: String, t: Throwable?) {
        Log.w(tag, msg, t)
    }

    /** Converts the crop of a YUV_420_888 image to ARGB and compresses it to JPEG; rotation is not applied. */
    @JvmStatic
    fun W(image: ClosableImage, rect: Rect, quality: Int, rotationDegrees: Int): ByteArray {
        val (yPlane, uPlane, vPlane) = image.planes()
        val (yBuffer, uBuffer, vBuffer) = listOf(yPlane.buffer(), uPlane.buffer(), vPlane.buffer())
        val colors = IntArray(rect.width() * rect.height())
        try {
            for (row in 0 until rect.height()) {
                for (col in 0 until rect.width()) {
                    val x = rect.left + col
                    val y = rect.top + row
                    val luma = yBuffer.get(y * yPlane.rowStride() + x * yPlane.pixelStride()).toInt() and 0xff
                    val u = (uBuffer.get(y / 2 * uPlane.rowStride() + x / 2 * uPlane.pixelStride()).toInt() and 0xff) - 128
                    val v = (vBuffer.get(y / 2 * vPlane.rowStride() + x / 2 * vPlane.pixelStride()).toInt() and 0xff) - 128
                    val r = (luma + 1.402f * v).toInt().coerceIn(0, 255)
                    val g = (luma - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255)
                    val b = (luma + 1.772f * u).toInt().coerceIn(0, 255)
                    colors[row * rect.width() + col] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
                }
            }
            val out = ByteArrayOutputStream()
            val bitmap = Bitmap.createBitmap(colors, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw EncodeFailure("JPEG compression failed", null)
            }
            return out.toByteArray()
        } catch (e: RuntimeException) {
            throw EncodeFailure("Failed to encode the crop $rect", e)
        }
    }
}
