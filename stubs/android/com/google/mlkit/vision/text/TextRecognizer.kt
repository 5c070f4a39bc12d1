// Stand-in for com.google.mlkit.vision.text.TextRecognizer (ML Kit): recognizes the text of an
// image off the main thread; the Task fails when recognition can't be done or the recognizer is
// closed.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

interface TextRecognizer : Closeable {
    fun process(image: InputImage): Task<Text>
}
