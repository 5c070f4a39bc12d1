/*
 * Runs a camera text scanner: CameraX feeds frames to an ML Kit analyzer that keeps recognised
 * lines and words as image-space boxes, and a Compose canvas fits those boxes over the viewfinder.
 * Capture freezes the viewfinder's current bitmap, OCRs it again with ocrBitmap and draws the new
 * boxes over the still image. Scan works in two taps: the first picks the first candidate of the
 * current overlay mode, and the second opens a save dialog with that text. Compose state is shared
 * across the analyzer, the canvases and the buttons, and the `paused` flag decides which of them
 * may write candidates.
 */
package com.galtavio.packtrack.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.RectF
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.galtavio.packtrack.ui.screens.components.SaveDialog
import java.util.concurrent.Executors
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/**
 * Screen entry point; onOpenHistory is only handed to saveScan after a save, and onOpenAdmin is
 * not used in this body.
 */
@Composable
fun ScannerScreen(onOpenHistory: () -> Unit, onOpenAdmin: () -> Unit) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val owner = LocalLifecycleOwner.current
    // Kept as a MutableState object as well as a delegate so the same state can be passed to
    // saveScan, which writes it from an IO coroutine.
    val pendingState = remember { mutableStateOf<String?>(null) }
    var pending by pendingState
    val showSaveState = remember { mutableStateOf(false) }
    var showSave by showSaveState

    // Rotation (degrees) of the FULL camera frame that ML Kit is using
    var imageRotation by remember { mutableStateOf(0) }

    // Raw size of the full camera frame (W/H as you feed them to ML Kit)
    var imageW by remember { mutableStateOf(0) }
    // Written by the analyzer on every frame it processes, and read by the live overlay and by
    // Scan's mapping; it stays 0 until the first frame is analysed.
    var imageH by remember { mutableStateOf(0) }

    // Viewfinder (PreviewView) size in px
    var viewW by remember { mutableStateOf(0) }
    // Measured only while the live Box is composed, so during a freeze these keep the last live
    // layout size.
    var viewH by remember { mutableStateOf(0) }

    // OCR candidates (image space)
    var lineCandidates by remember { mutableStateOf<List<Candidate>>(emptyList()) }
    // Both modes share these lists: live mode fills them from camera frames, and frozen mode fills
    // them from the captured bitmap via ocrBitmap.
    var wordCandidates by remember { mutableStateOf<List<Candidate>>(emptyList()) }

    // Pause/freeze live overlay
    var paused by remember { mutableStateOf(false) }

    // Overlay mode
    var overlayMode by remember { mutableStateOf(OverlayMode.LINES) }

    // Last processed still bitmap (real pixels)
    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // Live sampling indicator
    var sampleCount by remember { mutableStateOf(0) }
    var sampleIndex by remember { mutableStateOf(0) }
    var sampleTotal by remember { mutableStateOf(0) }

    // Saved-scan highlights
    var savedLines by remember { mutableStateOf<List<Candidate>>(emptyList()) }
    // Each list holds at most one candidate, because Scan only stores take(1) results, and only
    // the list for the current overlay mode is filled.
    var savedWords by remember { mutableStateOf<List<Candidate>>(emptyList()) }

    val surface = MaterialTheme.colorScheme.background.toArgb()
    // Faded colour for live boxes and the reticle; the solid one draws the frozen-frame boxes.
    val hlFaded = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)
    val hlSolid = MaterialTheme.colorScheme.primary

    // Camera permission launcher
    val permLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { ok ->
        if (!ok) Toast.makeText(context, "Camera permission is required.", Toast.LENGTH_LONG).show()
    }

    // CameraX controller: Preview (overlay) plus ImageAnalysis (OCR)
    val controller = remember {
        // Only the analysis use case is requested here; the viewfinder gets its frames by
        // attaching this controller to the PreviewView.
        LifecycleCameraController(context).apply {
            @Suppress("DEPRECATION")
            setEnabledUseCases(CameraController.IMAGE_ANALYSIS)
        }
    }

    // A single thread means frames reach the analyzer one after another, never at the same time.
    val analysisExecutor = remember { Executors.newSingleThreadExecutor() }

    // Viewfinder view, used to grab still frames
    var previewView by remember { mutableStateOf<PreviewView?>(null) }

    // Permission + bind
    LaunchedEffect(Unit) {
        // Asks for the permission only when it is missing; a refusal only shows a toast.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            permLauncher.launch(Manifest.permission.CAMERA)
        }
    }
    // Rebinds whenever the lifecycle owner or controller instance changes.
    LaunchedEffect(owner, controller) { controller.bindToLifecycle(owner) }

    // The camera is let go when the screen leaves composition, so it doesn't stay bound to the
    // owner with an analyzer on the shut-down executor; coming back binds a new controller.
    DisposableEffect(controller) { onDispose { controller.unbind() } }
    // Shuts the executor down together with the controller's unbind, so no further frames are
    // queued on it.
    DisposableEffect(Unit) { onDispose { analysisExecutor.shutdown() } }

    // OCR analyzer on live camera feed
    LaunchedEffect(controller) {
        // One recognizer serves the whole effect and is closed in the finally block below.
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        // Set while a frame is inside ML Kit, so later frames are dropped instead of queued.
        var busy = false
        // Start time of the last frame that finished processing.
        var lastFire = 0L

        // Every branch has to close the proxy, or CameraX stops delivering new frames.
        controller.setImageAnalysisAnalyzer(analysisExecutor) { proxy ->
            val now = System.currentTimeMillis()
            // Frames pass only when live, idle and at least 200 ms after the last start: a frame
            // started at 1000 that finishes at 1300 lets a frame at 1210 or later through.
            if (!paused && !busy && (now - lastFire) >= 200) {
                val image = proxy.image
                // A proxy without a media image is closed and skipped, and busy is never set.
                if (image == null) { proxy.close(); return@setImageAnalysisAnalyzer }

                busy = true
                // Rotation and size come from the same frame as the boxes, so the overlay maps
                // each result with matching dimensions.
                imageRotation = proxy.imageInfo.rotationDegrees
                imageW = proxy.width
                imageH = proxy.height

                // With the rotation given, ML Kit reports boxes in the upright frame, which is why
                // the mapping below only swaps width and height.
                val input = InputImage.fromMediaImage(image, imageRotation)

                // Listeners run after the analyzer returns, so the proxy stays open until
                // completion.
                recognizer.process(input)
                    .addOnSuccessListener { vision ->
                        val l = ArrayList<Candidate>()
                        val w = ArrayList<Candidate>()
                        // Lines and their words come from the same result, so both lists always
                        // describe one frame.
                        vision.textBlocks.forEach { block ->
                            block.lines.forEach { line ->
                                val t = line.text.trim()
                                val b = line.boundingBox
                                if (t.isNotBlank() && b != null) l += Candidate(t, b)
                                line.elements.forEach { el ->
                                    val tw = el.text.trim()
                                    val bb = el.boundingBox
                                    if (tw.isNotBlank() && bb != null) w += Candidate(tw, bb)
                                }
                            }
                        }
                        // A result that arrives after Capture is discarded, so it cannot overwrite
                        // the frozen frame's candidates.
                        if (!paused) {
                            lineCandidates = l
                            wordCandidates = w
                        }
                    }
                    .addOnCompleteListener {
                        // Recorded on success and on failure alike, so a failing frame still
                        // releases the throttle.
                        lastFire = now
                        busy = false
                        proxy.close()
                    }
            } else {
                proxy.close()
            }
        }
        // The recognizer is closed when the screen leaves composition.
        try { awaitCancellation() } finally { recognizer.close() }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize()) {

            // Frozen mode shows the captured bitmap; the live Box and its PreviewView leave
            // composition until Undo.
            if (paused) {
                // ===== Frozen mode: show the captured frame with its OCR boxes =====
                val bmp = previewBitmap

                Box(Modifier.weight(1f).fillMaxWidth()) {
                    if (bmp != null) {
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "Scanned image",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit
                        )

                        // Repeats ContentScale.Fit so boxes land on the drawn pixels: a 1080×1920
                        // bitmap in a 1080×1500 box gives scale 0.78125, width 843.75 and offX
                        // 118.125.
                        Canvas(Modifier.fillMaxSize()) {
                            val imgW = bmp.width.toFloat()
                            val imgH = bmp.height.toFloat()
                            val viewW = size.width
                            val viewH = size.height
                            val scale = min(viewW / imgW, viewH / imgH)
                            val drawW = imgW * scale
                            val drawH = imgH * scale
                            val offX = (viewW - drawW) / 2f
                            val offY = (viewH - drawH) / 2f

                            // Maps each bitmap-space box with the same scale and centring offset,
                            // then outlines it.
                            fun draw(list: List<Candidate>, picked: Candidate?, alpha: Float) {
                                list.forEach { c ->
                                    val r = c.boxImage
                                    val l = offX + (r.left * scale)
                                    val t = offY + (r.top * scale)
                                    val r2 = offX + (r.right * scale)
                                    val b2 = offY + (r.bottom * scale)

                                    // A box counts as picked only when both its text and its exact
                                    // rectangle match the saved line.
                                    val isPicked = (picked != null) &&
                                            (c.text == picked.text) &&
                                            (c.boxImage == picked.boxImage)

                                    drawRect(
                                        color = hlSolid.copy(alpha = if (isPicked) 1f else alpha),
                                        topLeft = Offset(l, t),
                                        size = androidx.compose.ui.geometry.Size(r2 - l, b2 - t),
                                        style = Stroke(width = if (isPicked) 4f else 2f)
                                    )
                                }
                            }

                            // Only a saved line is highlighted here; a word saved in word mode
                            // gets no extra stroke.
                            val picked = savedLines.firstOrNull()
                            // show lines and words both (they’ll be from the frozen frame)
                            draw(lineCandidates, picked, alpha = 0.85f)
                            draw(wordCandidates, null, alpha = 0.25f)
                        }
                    } else {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No image") }
                    }
                }

            } else {
                // ===== Live camera mode (overlay from current frame) =====
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.background)
                        .onGloballyPositioned { coords ->
                            val b = coords.boundsInWindow()
                            // Window bounds of the live Box; only Scan's mapCandidatesToView reads
                            // these values.
                            viewW = b.width.roundToInt()
                            viewH = b.height.roundToInt()
                        }
                ) {
                    // Viewfinder
                    AndroidView(
                        factory = { ctx ->
                            PreviewView(ctx).apply {
                                // FIT_CENTER letterboxes the preview, which is the same fit that
                                // mapUsingRatio assumes.
                                scaleType = PreviewView.ScaleType.FIT_CENTER
                                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                                this.controller = controller
                                // Stored so Capture can read the currently displayed frame as a
                                // bitmap.
                                previewView = this
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )

                    // Live OCR overlays
                    Canvas(Modifier.fillMaxSize()) {
                        val vw = size.width
                        val vh = size.height

                        // For a 640×480 frame at 90° in a 1080×1500 canvas, the source becomes
                        // 480×640, the scale is min(2.25, 2.34375) = 2.25, offX is 0, offY is 30,
                        // and a box at left 100 maps to 225.
                        fun mapUsingRatio(
                            c: Candidate,
                            imgW: Int,
                            imgH: Int,
                            rotationDeg: Int,
                            viewW: Float,
                            viewH: Float
                        ): ViewCandidate {
                            // At 90° or 270° the upright frame is the raw frame turned on its
                            // side, so width and height trade places.
                            val srcW = if (rotationDeg % 180 == 0) imgW.toFloat() else imgH.toFloat()
                            val srcH = if (rotationDeg % 180 == 0) imgH.toFloat() else imgW.toFloat()
                            val scale = min(viewW / srcW, viewH / srcH)
                            val dw = srcW * scale
                            val dh = srcH * scale
                            val offX = (viewW - dw) / 2f
                            val offY = (viewH - dh) / 2f
                            // Copying the Rect into a RectF lets the scaled edges keep their
                            // fractions.
                            val r = android.graphics.RectF(c.boxImage)
                            return ViewCandidate(
                                text = c.text,
                                boxViewPx = android.graphics.RectF(
                                    offX + r.left * scale,
                                    offY + r.top * scale,
                                    offX + r.right * scale,
                                    offY + r.bottom * scale
                                )
                            )
                        }

                        // Boxes are mapped again on every draw, so a new frame or a new canvas
                        // size moves them at once.
                        val linesV = lineCandidates.map {
                            mapUsingRatio(it, imageW, imageH, imageRotation, vw, vh)
                        }
                        val wordsV = wordCandidates.map {
                            mapUsingRatio(it, imageW, imageH, imageRotation, vw, vh)
                        }

                        fun drawBoxes(list: List<ViewCandidate>, alpha: Float) {
                            list.forEach { vc ->
                                val b = vc.boxViewPx
                                drawRect(
                                    color = hlFaded.copy(alpha = alpha),
                                    topLeft = androidx.compose.ui.geometry.Offset(b.left, b.top),
                                    size = androidx.compose.ui.geometry.Size(b.width(), b.height()),
                                    style = Stroke(width = 2f)
                                )
                            }
                        }

                        // Only one set of boxes is drawn at a time, chosen by the overlay toggle.
                        if (overlayMode == OverlayMode.LINES) drawBoxes(linesV, alpha = 1f)
                        else drawBoxes(wordsV, alpha = 0.35f)
                    }

                    // Center area reticle
                    Canvas(Modifier.fillMaxSize()) {
                        // A fixed guide covering the centre 70% × 60%; candidates are not filtered
                        // by it.
                        val w = size.width * 0.7f
                        val h = size.height * 0.6f
                        val left = (size.width - w) / 2f
                        val top = (size.height - h) / 2f
                        drawRoundRect(
                            color = hlFaded,
                            topLeft = androidx.compose.ui.geometry.Offset(left, top),
                            size = androidx.compose.ui.geometry.Size(w, h),
                            cornerRadius = androidx.compose.ui.geometry.CornerRadius(24f, 24f),
                            style = Stroke(width = 6f)
                        )
                    }
                }
            }

            // ========= Controls Row ========
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // CAPTURE (freeze the current viewfinder frame and OCR it)
                Button(
                    onClick = {
                        val bmp = previewView?.bitmap ?: return@Button
                        previewBitmap = bmp; paused = true

                        ocrBitmap(context, bmp) { lines, words ->
                            // A late result for an earlier capture is dropped.
                            if (previewBitmap !== bmp) return@ocrBitmap
                            // The still-image candidates replace the live ones, so everything
                            // drawn in frozen mode comes from the bitmap; after Undo previewBitmap
                            // is null, so late results are dropped.
                            lineCandidates = lines
                            wordCandidates = words
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !paused
                ) { Text("Capture") }

                Spacer(Modifier.width(8.dp))

                // SCAN (select pick & save)
                Button(
                    onClick = {
                        val pick = (if (overlayMode == OverlayMode.LINES) savedLines else savedWords).firstOrNull()
                        if (pick != null) {
                            // Second tap: the saved pick becomes the tracking text for the dialog.
                            pending = pick.text; showSave = true
                            // Both lists are already at most one long, so this keeps the current
                            // pick as it is.
                            savedLines = savedLines.take(1); savedWords = savedWords.take(1)
                        } else {
                            // First tap: clears any old picks before choosing a new one.
                            savedLines = emptyList(); savedWords = emptyList()
                            val src = if (overlayMode == OverlayMode.LINES) lineCandidates else wordCandidates
                            // Only the size of the result is used; it is empty when any image or
                            // view size is 0, and in that case nothing is picked.
                            val mapped = mapCandidatesToView(src, imageW, imageH, imageRotation, viewW, viewH)
                            // Picks the first candidate in ML Kit's reading order, or none at all
                            // when the mapping came back empty.
                            val first = src.take(mapped.size.coerceAtMost(1))
                            if (overlayMode == OverlayMode.LINES) savedLines = first
                            else savedWords = first
                            // The hint shows even when nothing could be picked.
                            Toast.makeText(context, "Pick highlighted item and tap SCAN again.", Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = if (overlayMode == OverlayMode.LINES) lineCandidates.isNotEmpty() else wordCandidates.isNotEmpty()
                ) { Text("Scan") }

                Spacer(Modifier.width(8.dp))

                // Overlay mode
                Button(
                    onClick = {
                        overlayMode = if (overlayMode == OverlayMode.LINES) OverlayMode.WORDS else OverlayMode.LINES
                        savedLines = emptyList(); savedWords = emptyList()
                    },
                    modifier = Modifier.weight(1f)
                ) { Text("Overlay: ${if (overlayMode == OverlayMode.LINES) "Lines" else "Words"}") }

                Spacer(Modifier.width(8.dp))

                // Undo (resume live after capture)
                Button(
                    onClick = {
                        paused = false; previewBitmap = null; lineCandidates = emptyList(); wordCandidates = emptyList()
                        // The pick made on the captured frame goes with it.
                        savedLines = emptyList(); savedWords = emptyList()
                    },
                    modifier = Modifier.weight(1f),
                    enabled = paused
                ) { Text("Undo") }
            }
        }
    }

    // pending is a delegated property, so Kotlin cannot smart-cast it after the null check;
    // orEmpty() supplies the non-null String.
    if (showSave && pending != null) {
        SaveDialog(
            tracking = pending.orEmpty(),
            onSave = { desc, job ->
                CoroutineScope(Dispatchers.IO).launch {
                    // saveScan closes the dialog, clears pending and opens history once stored.
                    saveScan(context, desc, job, pendingState, onOpenHistory, showSaveState)
                }
            },
            onCancel = { showSave = false; pending = null }
        )
    }
}

/** OCR a still bitmap and report its line and word candidates. */
fun ocrBitmap(
    context: Context,
    bitmap: Bitmap,
    onDone: (lines: List<Candidate>, words: List<Candidate>) -> Unit
) {
    // A new recognizer is made for each capture, separate from the live analyzer's.
    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    // Rotation 0 because the viewfinder bitmap is already upright as displayed, so the boxes come
    // back in bitmap pixels.
    val input = InputImage.fromBitmap(bitmap, 0)
    recognizer.process(input)
        .addOnSuccessListener { vision ->
            val lines = ArrayList<Candidate>()
            val words = ArrayList<Candidate>()
            // Uses the same trimming and null-box filtering as the live analyzer, so both sources
            // give the same kind of candidate.
            vision.textBlocks.forEach { block ->
                block.lines.forEach { line ->
                    val t = line.text.trim()
                    val b = line.boundingBox
                    if (t.isNotBlank() && b != null) lines += Candidate(t, b)
                    line.elements.forEach { el ->
                        val tw = el.text.trim(); val bb = el.boundingBox
                        if (tw.isNotBlank() && bb != null) words += Candidate(tw, bb)
                    }
                }
            }
            // The callback receives only the text and boxes, never the bitmap, so the caller
            // decides whether the result is still current.
            onDone(lines, words)
        }
        .addOnFailureListener {
            Toast.makeText(context, "OCR failed on still image", Toast.LENGTH_SHORT).show()
            // A failure reports empty lists, so the frozen view shows no boxes and the Scan button
            // is disabled.
            onDone(emptyList(), emptyList())
        }
}

/** Map image-space boxes to view-space (needs rotation + view size). */
fun mapCandidatesToView(
    candidates: List<Candidate>,
    imgW: Int,
    imgH: Int,
    rotationDeg: Int,
    viewW: Int,
    viewH: Int
): List<ViewCandidate> {
    // A zero size on either side would make the scale infinite or undefined, so an empty list is
    // returned instead.
    if (imgW == 0 || imgH == 0 || viewW == 0 || viewH == 0) return emptyList()
    // Boxes are taken to be in the upright frame, so rotation only swaps the source dimensions.
    val srcW = if (rotationDeg % 180 == 0) imgW else imgH
    val srcH = if (rotationDeg % 180 == 0) imgH else imgW
    // The fit scale: a 480×640 source in a 1080×1500 view gives min(2.25, 2.34375) = 2.25, with
    // offsets 0 and 30.
    val scale = minOf(viewW / srcW.toFloat(), viewH / srcH.toFloat())
    val offX = (viewW - srcW * scale) / 2f
    val offY = (viewH - srcH * scale) / 2f
    // The output keeps the input order one-to-one, which lets callers match results by index or
    // count.
    return candidates.map { c ->
        val l = c.boxImage.left * scale + offX
        val t = c.boxImage.top * scale + offY
        val r = c.boxImage.right * scale + offX
        val b = c.boxImage.bottom * scale + offY
        ViewCandidate(c.text, RectF(l, t, r, b))
    }
}
