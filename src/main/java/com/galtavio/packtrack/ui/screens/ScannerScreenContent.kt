/*
 * Shows a package-scanning screen: a full-screen live camera preview or a frozen still frame, with
 * highlight boxes over detected text, invisible tap targets on those boxes, and a row of controls.
 * All screen state lives in MutableState holders passed in by the caller, so this class only reads
 * and writes them, and each write triggers recomposition. Freezing takes the preview's bitmap,
 * records its size with a rotation of zero, and runs ocrBitmap to fill the frozen candidate lists.
 * Resuming clears those lists so the live lists drive the overlay again. Tapping a box copies its
 * trimmed text to the clipboard and sets pending and showSave for the caller.
 */
package com.galtavio.packtrack.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.dp

internal class ScannerScreenContent(
    private val paused: MutableState<Boolean>,
    private val frozenBitmap: MutableState<Bitmap?>,
    private val viewWidth: MutableState<Int>,
    private val viewHeight: MutableState<Int>,
    private val bgArgb: Int,
    private val cameraController: LifecycleCameraController,
    private val previewViewRef: MutableState<PreviewView?>,
    private val frozenImageWidth: MutableState<Int>,
    private val imageWidth: MutableState<Int>,
    private val frozenImageHeight: MutableState<Int>,
    private val imageHeight: MutableState<Int>,
    private val frozenRotation: MutableState<Int>,
    private val imageRotation: MutableState<Int>,
    private val mode: MutableState<OverlayMode>,
    private val frozenLineCandidates: MutableState<List<Candidate>>,
    private val frozenWordCandidates: MutableState<List<Candidate>>,
    private val lineCandidates: MutableState<List<Candidate>>,
    private val wordCandidates: MutableState<List<Candidate>>,
    private val overlayFill: Color,
    private val overlayStroke: Color,
    private val density: Density,
    private val context: Context,
    private val pending: MutableState<String?>,
    private val showSave: MutableState<Boolean>,
    private val onSaved: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Layers are ordered by zIndex: 0 for the image or preview, 1 for the highlight canvas, 2
        // for the tap targets, and 3 for the controls. With TopStart alignment, every layer
        // measures offsets from the same top-left corner.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Frozen image when paused; otherwise live camera
            if (paused.value && frozenBitmap.value != null) {
                // The still frame needs both paused and a non-null bitmap. The !! is guarded by
                // the same condition, and being paused without a bitmap falls back to the live
                // preview.
                Image(
                    bitmap = frozenBitmap.value!!.asImageBitmap(),
                    contentDescription = "Frozen frame",
                    modifier = Modifier
                        .fillMaxSize()
                        .onGloballyPositioned {
                            // Whichever layer is shown reports its size. These values feed the
                            // mapping below, and ContentScale.Fit and FIT_CENTER both fit the
                            // whole image inside the view while keeping its aspect ratio.
                            viewWidth.value = it.size.width
                            viewHeight.value = it.size.height
                        }
                        .zIndex(0f),
                    contentScale = ContentScale.Fit
                )
            } else {
                AndroidView(
                    factory = { ctx ->
                        PreviewView(ctx).apply {
                            // COMPATIBLE makes PreviewView render through a TextureView rather
                            // than a SurfaceView.
                            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                            scaleType = PreviewView.ScaleType.FIT_CENTER
                            setBackgroundColor(bgArgb)
                            controller = cameraController
                            // The created view is published so the freeze button can read its
                            // bitmap. After a resume, this branch builds a new PreviewView, and
                            // the factory updates the reference.
                            previewViewRef.value = this
                        }
                    },
                    update = { pv -> pv.controller = cameraController },
                    modifier = Modifier
                        .fillMaxSize()
                        .onGloballyPositioned {
                            viewWidth.value = it.size.width
                            viewHeight.value = it.size.height
                        }
                        .zIndex(0f)
                )
            }

            // ---------- Build view candidates (frozen or live) ----------
            val imgW = if (paused.value && frozenBitmap.value != null) frozenImageWidth.value else imageWidth.value
            // Width, height and rotation use the same frozen-or-live test as the image branch, so
            // the candidate coordinates match the pixels on screen.
            val imgH = if (paused.value && frozenBitmap.value != null) frozenImageHeight.value else imageHeight.value
            val rot  = if (paused.value && frozenBitmap.value != null) frozenRotation.value else imageRotation.value

            val source: List<Candidate> =
                if (paused.value && frozenBitmap.value != null)
                    if (mode.value == OverlayMode.LINES) frozenLineCandidates.value else frozenWordCandidates.value
                else
                    if (mode.value == OverlayMode.LINES) lineCandidates.value else wordCandidates.value

            // The mapping reruns only when one of these keys changes. For example, a layout change
            // that alters viewWidth recomputes the boxes, while an unrelated recomposition reuses
            // them.
            val viewCandidates: List<ViewCandidate> = remember(
                source, imgW, imgH, rot,
                viewWidth.value, viewHeight.value
            ) {
                mapCandidatesToView(source, imgW, imgH, rot, viewWidth.value, viewHeight.value)
            }

            // Highlight fill + outline
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(1f)
            ) {
                // Converts 3 dp to pixels, so at density 2.75 the stroke is 8.25 px. The outline
                // is drawn as four filled strips lying inside the box, so the border never extends
                // past the highlight. Boxes narrower than two strokes get overlapping strips.
                val stroke = 3.dp.toPx()
                // Fill and outline use boxViewPx directly as canvas pixels, because the canvas
                // fills the same Box that the view size was measured from.
                viewCandidates.forEach { vc ->
                    // Filled highlight
                    drawRect(
                        color = overlayFill,
                        topLeft = androidx.compose.ui.geometry.Offset(vc.boxViewPx.left, vc.boxViewPx.top),
                        size = androidx.compose.ui.geometry.Size(vc.boxViewPx.width(), vc.boxViewPx.height())
                    )
                    // Outline
                    drawRect(
                        color = overlayStroke,
                        topLeft = androidx.compose.ui.geometry.Offset(vc.boxViewPx.left, vc.boxViewPx.top),
                        size = androidx.compose.ui.geometry.Size(vc.boxViewPx.width(), stroke)
                    )
                    // The bottom strip starts one stroke above the bottom edge, so it stays inside
                    // the box.
                    drawRect(
                        color = overlayStroke,
                        topLeft = androidx.compose.ui.geometry.Offset(vc.boxViewPx.left, vc.boxViewPx.bottom - stroke),
                        size = androidx.compose.ui.geometry.Size(vc.boxViewPx.width(), stroke)
                    )
                    drawRect(
                        color = overlayStroke,
                        topLeft = androidx.compose.ui.geometry.Offset(vc.boxViewPx.left, vc.boxViewPx.top),
                        size = androidx.compose.ui.geometry.Size(stroke, vc.boxViewPx.height())
                    )
                    // The right strip starts one stroke left of the right edge, matching the
                    // bottom strip.
                    drawRect(
                        color = overlayStroke,
                        topLeft = androidx.compose.ui.geometry.Offset(vc.boxViewPx.right - stroke, vc.boxViewPx.top),
                        size = androidx.compose.ui.geometry.Size(stroke, vc.boxViewPx.height())
                    )
                }
            }

            // Invisible tap targets on top (no ripple/overlay)
            viewCandidates.forEach { vc ->
                Box(
                    modifier = Modifier
                        .offset(
                            x = with(density) { vc.boxViewPx.left.toDp() },
                            y = with(density) { vc.boxViewPx.top.toDp() }
                        )
                        .size(
                            width = with(density) { vc.boxViewPx.width().toDp() },
                            height = with(density) { vc.boxViewPx.height().toDp() }
                        )
                        .zIndex(2f)
                        .background(androidx.compose.ui.graphics.Color.Transparent)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // Trimming applies to all three uses below. For example, " 1Z 999 "
                            // becomes "1Z 999" for the clipboard, the toast and pending.
                            val tracking = vc.text.trim()
                            // Copy to clipboard
                            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            cm.setPrimaryClip(ClipData.newPlainText("Detected Text", tracking))
                            Toast.makeText(context, "Copied: $tracking", Toast.LENGTH_SHORT).show()

                            // Prepare save and prompt
                            pending.value = tracking
                            // Both writes happen in the same click handler, so the next
                            // recomposition sees pending and showSave together.
                            showSave.value = true
                        }
                )
            }

            // UI Controls
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .widthIn(max = 480.dp)
                    .padding(16.dp)
                    .zIndex(3f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The column is centered at zIndex 3, so any tap target lying under it receives no
                // taps.
                Text(
                    "Scan a Package",
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only forwards to the caller's callback. This class changes no state here.
                    OutlinedButton(
                        onClick = { onSaved() }
                    ) { Icon(Icons.Filled.List, contentDescription = "Saved") }

                    // A single button toggles between freeze and resume based on paused.
                    OutlinedButton(
                        onClick = {
                            if (!paused.value) {
                                // Try to capture the frame as a Bitmap
                                val bmp = previewViewRef.value?.bitmap
                                // The bitmap is null when the preview view has not been created
                                // yet, or when getBitmap has no frame to return. In that case
                                // nothing changes apart from the toast.
                                if (bmp != null) {
                                    paused.value = true
                                    frozenBitmap.value = bmp
                                    // Record frozen image metadata
                                    frozenImageWidth.value = bmp.width
                                    frozenImageHeight.value = bmp.height
                                    // The bitmap is copied from the view as displayed, so no
                                    // further rotation is applied when mapping its candidates.
                                    frozenRotation.value = 0 // frozen bitmap is already upright

                                    // Run OCR on the bitmap to produce frozen candidates
                                    ocrBitmap(context, bmp) { lines, words ->
                                        // A late result for an earlier freeze is dropped.
                                        if (frozenBitmap.value !== bmp) return@ocrBitmap
                                        // The identity check also discards results that arrive
                                        // after a resume, because frozenBitmap is then null.
                                        frozenLineCandidates.value = lines
                                        frozenWordCandidates.value = words
                                    }
                                } else {
                                    Toast.makeText(context, "Couldn't capture frame. Try again.", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                // Clearing the frozen lists keeps stale boxes from showing on the
                                // next freeze before its OCR result arrives. The frozen size and
                                // rotation are left in place, but they are ignored while not
                                // paused.
                                paused.value = false
                                frozenBitmap.value = null
                                frozenLineCandidates.value = emptyList()
                                frozenWordCandidates.value = emptyList()
                            }
                        }
                    ) {
                        // The icon shows the action the next tap will take: PlayArrow to resume
                        // when paused, Pause to freeze otherwise.
                        Icon(
                            if (paused.value) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                            contentDescription = if (paused.value) "Resume" else "Freeze"
                        )
                    }

                    // The lambda is remembered, so the button keeps the same onClick instance. It
                    // reads mode.value when clicked, so it never acts on a stale mode.
                    val toggleMode = remember {
                        {
                            mode.value = if (mode.value == OverlayMode.LINES) OverlayMode.WORDS else OverlayMode.LINES
                        }
                    }
                    // Switching the mode changes which list becomes source, and that re-keys the
                    // mapping above.
                    OutlinedButton(
                        onClick = toggleMode
                    ) { Icon(Icons.Filled.EditNote, contentDescription = "Toggle mode") }
                }

            }
        }
    }
}
