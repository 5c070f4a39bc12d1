// Stand-in for androidx.camera.core.ImageAnalysis (CameraX): only its Analyzer callback, which
// the camera stand-in's controller calls with each frame.
package androidx.camera.core

class ImageAnalysis private constructor() {
    fun interface Analyzer {
        /** Gets one frame; the analyzer must close it to receive the next. */
        fun analyze(image: ImageProxy)
    }
}
