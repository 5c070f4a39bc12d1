// Stand-in for androidx.camera.view.CameraController (CameraX): a device that can't run here.
// While bound, it hands frames of the picture file (see CameraPicture) to the analyzer on the
// app's executor: one frame at a time, the next only after the previous one is closed, and at
// most one every FRAME_INTERVAL_MS. It stops quietly when the executor rejects a frame.
package androidx.camera.view

import android.content.Context
import androidx.camera.core.ImageAnalysis
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import kotlin.concurrent.thread

abstract class CameraController internal constructor(context: Context) {
    private val lock = Any()
    private var enabledUseCases = IMAGE_ANALYSIS
    private var analyzer: ImageAnalysis.Analyzer? = null
    private var executor: Executor? = null
    private var frameOut = false
    private var bound = false
    private var feeder: Thread? = null

    fun setEnabledUseCases(useCases: Int) {
        synchronized(lock) { enabledUseCases = useCases }
    }

    fun setImageAnalysisAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        synchronized(lock) {
            this.executor = executor
            this.analyzer = analyzer
        }
    }

    internal fun startFrames() {
        synchronized(lock) {
            bound = true
            if (feeder == null) {
                feeder = thread(isDaemon = true, name = "camera-stand-in-frames") { feedFrames() }
            }
        }
    }

    internal fun stopFrames() {
        synchronized(lock) { bound = false }
    }

    private fun feedFrames() {
        while (true) {
            Thread.sleep(FRAME_INTERVAL_MS)
            val picture = CameraPicture.current()
            val (target, callback, still) = synchronized(lock) {
                if (!bound) {
                    feeder = null
                    return
                }
                val target = executor
                val callback = analyzer
                val wanted = (enabledUseCases and IMAGE_ANALYSIS) != 0
                if (frameOut || !wanted || picture == null || target == null || callback == null) null else {
                    frameOut = true
                    Triple(target, callback, picture)
                }
            } ?: continue
            val frame = PictureFrame(still) { synchronized(lock) { frameOut = false } }
            try {
                target.execute { callback.analyze(frame) }
            } catch (e: RejectedExecutionException) {
                // The app shut its executor down: no more frames until it sets a new analyzer.
                synchronized(lock) {
                    frameOut = false
                    if (analyzer === callback) {
                        analyzer = null
                        executor = null
                    }
                }
            }
        }
    }

    companion object {
        const val IMAGE_ANALYSIS = 2
        private const val FRAME_INTERVAL_MS = 100L
    }
}
