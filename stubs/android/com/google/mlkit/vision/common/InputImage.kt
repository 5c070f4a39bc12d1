// Stand-in for com.google.mlkit.vision.common.InputImage (ML Kit): the pixels handed to the text
// recognizer stand-in, kept as ARGB ints already turned upright by the given rotation.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.Image

class InputImage private constructor(
    internal val width: Int,
    internal val height: Int,
    internal val argb: IntArray,
) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            val w = bitmap.width
            val h = bitmap.height
            val argb = IntArray(w * h)
            bitmap.getPixels(argb, 0, w, 0, 0, w, h)
            return upright(w, h, argb, rotationDegrees)
        }

        /** Reads single-plane RGBA_8888 images (as the camera stand-in makes them). */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            // This stub accepts only single-plane RGBA_8888 and throws IllegalArgumentException
            // for YUV_420_888, the camera format that ML Kit's own fromMediaImage is made to read.
            require(image.format == PixelFormat.RGBA_8888 && image.planes.size == 1) {
                "only single-plane RGBA_8888 images are supported, not format ${image.format}"
            }
            val plane = image.planes[0]
            val bytes = plane.buffer
            val w = image.width
            val h = image.height
            val argb = IntArray(w * h)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    val at = y * plane.rowStride + x * plane.pixelStride
                    val r = bytes.get(at).toInt() and 0xff
                    val g = bytes.get(at + 1).toInt() and 0xff
                    val b = bytes.get(at + 2).toInt() and 0xff
                    val a = bytes.get(at + 3).toInt() and 0xff
                    argb[y * w + x] = (a shl 24) or (r shl 16) or (g shl 8) or b
                }
            }
            return upright(w, h, argb, rotationDegrees)
        }

        /** Turns the pixels clockwise by rotationDegrees, so the result is upright. */
        private fun upright(w: Int, h: Int, argb: IntArray, rotationDegrees: Int): InputImage {
            require(rotationDegrees in listOf(0, 90, 180, 270)) {
                "rotationDegrees must be 0, 90, 180 or 270, not $rotationDegrees"
            }
            if (rotationDegrees == 0) return InputImage(w, h, argb)
            val turned = rotationDegrees % 180 != 0
            val outW = if (turned) h else w
            val outH = if (turned) w else h
            val out = IntArray(w * h)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    val (nx, ny) = when (rotationDegrees) {
                        90 -> (h - 1 - y) to x
                        180 -> (w - 1 - x) to (h - 1 - y)
                        else -> y to (w - 1 - x)
                    }
                    out[ny * outW + nx] = argb[y * w + x]
                }
            }
            return InputImage(outW, outH, out)
        }
    }
}
