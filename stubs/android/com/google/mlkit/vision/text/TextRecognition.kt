// Stand-in for com.google.mlkit.vision.text.TextRecognition (ML Kit): its engine is native
// Android code that can't run on the JVM, so the clients it hands out run tesseract instead.
package com.google.mlkit.vision.text

import com.google.mlkit.vision.text.latin.TextRecognizerOptions

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TesseractRecognizer()
}
