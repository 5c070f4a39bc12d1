// Stand-in for androidx.camera.view.LifecycleCameraController (CameraX): a device that can't run
// here. Once bound to a lifecycle owner it serves frames (see CameraController) until the owner's
// lifecycle is destroyed, it is unbound or it is bound to another owner.
package androidx.camera.view

import android.content.Context
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleCameraController(context: Context) : CameraController(context) {
    private var owner: LifecycleOwner? = null
    private val observer: LifecycleEventObserver = LifecycleEventObserver { source, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(observer)
            if (owner === source) owner = null
            stopFrames()
        }
    }

    /** Must be called on the main thread. */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        unbind()
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        owner = lifecycleOwner
        lifecycleOwner.lifecycle.addObserver(observer)
        startFrames()
    }

    /** Must be called on the main thread. No frames are served until it is bound again. */
    fun unbind() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "the camera needs the main thread" }
        owner?.lifecycle?.removeObserver(observer)
        owner = null
        stopFrames()
    }
}
