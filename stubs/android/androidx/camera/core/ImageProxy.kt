// Stand-in for androidx.camera.core.ImageProxy (CameraX): one frame handed to an analyzer by the
// camera stand-in. The camera sends its next frame only after this one is closed.
package androidx.camera.core

import android.media.Image

interface ImageProxy {
    /** The frame's pixels; invalid after close(). */
    val image: Image?
    val imageInfo: ImageInfo
    val width: Int
    val height: Int

    /** Gives the frame back to the camera; calling it again does nothing. */
    fun close()
}
