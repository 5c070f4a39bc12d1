// Part of the stand-in for CameraX: one camera frame of the picture (see CameraPicture), as an
// ImageProxy wrapping an android.media.Image with a single RGBA_8888 plane.
package androidx.camera.view

import android.graphics.PixelFormat
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

internal class PictureFrame(picture: CameraPicture, private val onClose: () -> Unit) : ImageProxy {
    private val closed = AtomicBoolean(false)

    /**
     * This stub delivers a single RGBA_8888 plane with rotationDegrees fixed at 0, unlike
     * CameraX's ImageAnalysis, which by default gives three-plane YUV_420_888 frames and reports
     * the real rotation.
     */
    override val image: Image = PictureImage(picture.width, picture.height, picture.toRgba())
    override val imageInfo: ImageInfo = object : ImageInfo {
        override val rotationDegrees = 0
    }
    override val width = picture.width
    override val height = picture.height

    override fun close() {
        if (closed.compareAndSet(false, true)) {
            image.close()
            onClose()
        }
    }
}

private class PictureImage(
    private val frameWidth: Int,
    private val frameHeight: Int,
    rgba: ByteBuffer,
) : Image() {
    private val timestampNs = System.nanoTime()
    private val planes = arrayOf<Plane>(RgbaPlane(rgba, frameWidth * 4))

    init {
        mIsImageValid = true
    }

    override fun getFormat() = PixelFormat.RGBA_8888
    override fun getWidth() = frameWidth
    override fun getHeight() = frameHeight
    override fun getTimestamp() = timestampNs
    override fun getTransform() = 0
    override fun getScalingMode() = 0

    override fun getPlanes(): Array<Plane> {
        throwISEIfImageIsInvalid()
        return planes
    }

    override fun close() {
        mIsImageValid = false
    }
}

private class RgbaPlane(private val bytes: ByteBuffer, private val stride: Int) : Image.Plane() {
    override fun getRowStride() = stride
    override fun getPixelStride() = 4
    override fun getBuffer(): ByteBuffer = bytes
}
