// Stand-in for androidx.camera.core.ImageInfo (CameraX): the metadata of one frame from the
// camera stand-in. Only the rotation the app reads.
package androidx.camera.core

interface ImageInfo {
    /** Degrees (0, 90, 180, 270) the frame must be turned clockwise to be upright. */
    val rotationDegrees: Int
}
