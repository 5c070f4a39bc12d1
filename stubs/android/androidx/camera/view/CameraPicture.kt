// Part of the stand-in for CameraX (androidx.camera.view): there is no camera here, so the
// "camera" sees the picture file named by the system property packtrack.camera.picture
// (a PNG or JPEG). It is decoded on the JVM with ImageIO, so it works in every Robolectric
// graphics mode.
package androidx.camera.view

import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import javax.imageio.ImageIO

internal class CameraPicture(val width: Int, val height: Int, private val argb: IntArray) {

    fun toBitmap(): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(argb, 0, width, 0, 0, width, height)
        }

    /** The pixels as RGBA bytes, 4 per pixel, rows packed (row stride width * 4). */
    fun toRgba(): ByteBuffer {
        val bytes = ByteBuffer.allocate(width * height * 4)
        for (p in argb) {
            bytes.put((p shr 16).toByte())
            bytes.put((p shr 8).toByte())
            bytes.put(p.toByte())
            bytes.put((p ushr 24).toByte())
        }
        bytes.rewind()
        return bytes
    }

    companion object {
        const val PROPERTY = "packtrack.camera.picture"

        private var cachedKey: String? = null
        private var cached: CameraPicture? = null

        /** The picture the camera sees now, or null when the property names no readable picture. */
        @Synchronized
        fun current(): CameraPicture? {
            val path = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() } ?: return null
            val file = File(path)
            if (!file.isFile) return null
            val key = "$path@${file.lastModified()}@${file.length()}"
            if (key != cachedKey) {
                cached = read(file)
                cachedKey = key
            }
            return cached
        }

        private fun read(file: File): CameraPicture? {
            val image = try {
                ImageIO.read(file)
            } catch (e: IOException) {
                null
            }
            if (image == null) {
                Log.w("CameraStandIn", "not a readable picture: $file")
                return null
            }
            val argb = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
            return CameraPicture(image.width, image.height, argb)
        }
    }
}
