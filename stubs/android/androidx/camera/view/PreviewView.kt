// Stand-in for androidx.camera.view.PreviewView (CameraX): a device that can't run here. It shows
// the camera stand-in's picture (see CameraPicture) in an ImageView child once a controller is
// set, and its bitmap is that picture.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView

class PreviewView(context: Context) : FrameLayout(context) {
    enum class ScaleType { FILL_CENTER, FIT_CENTER }
    enum class ImplementationMode { PERFORMANCE, COMPATIBLE }

    private val pictureView = ImageView(context)

    var scaleType = ScaleType.FILL_CENTER
        set(value) {
            field = value
            pictureView.scaleType = imageViewScale(value)
        }

    /** Kept only: there is one way to draw the picture here. */
    var implementationMode = ImplementationMode.PERFORMANCE

    var controller: CameraController? = null
        set(value) {
            field = value
            pictureView.setImageBitmap(if (value == null) null else CameraPicture.current()?.toBitmap())
        }

    /** The picture as shown, or null when no controller is set or there is no picture. */
    val bitmap: Bitmap?
        get() = if (controller == null) null else CameraPicture.current()?.toBitmap()

    init {
        pictureView.scaleType = imageViewScale(scaleType)
        addView(pictureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun imageViewScale(scale: ScaleType) = when (scale) {
        ScaleType.FILL_CENTER -> ImageView.ScaleType.CENTER_CROP
        ScaleType.FIT_CENTER -> ImageView.ScaleType.FIT_CENTER
    }
}
