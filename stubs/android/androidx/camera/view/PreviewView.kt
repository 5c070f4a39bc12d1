// Stand-in for androidx.camera.view.PreviewView (CameraX): a device that can't run here. It shows
// the camera stand-in's picture (see CameraPicture) in an ImageView child once a controller is
// set, and its bitmap is that picture.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView

class PreviewView(context: Context) : FrameLayout(context) {
    enum class ScaleType { FIT_CENTER }
    enum class ImplementationMode { COMPATIBLE }

    private val pictureView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }

    /** Kept only: the picture is always shown fitted and centred. */
    var scaleType = ScaleType.FIT_CENTER

    /** Kept only: there is one way to draw the picture here. */
    var implementationMode = ImplementationMode.COMPATIBLE

    var controller: CameraController? = null
        set(value) {
            field = value
            pictureView.setImageBitmap(if (value == null) null else CameraPicture.current()?.toBitmap())
        }

    /** The picture as shown, or null when no controller is set or there is no picture. */
    val bitmap: Bitmap?
        get() = if (controller == null) null else CameraPicture.current()?.toBitmap()

    init {
        addView(pictureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
