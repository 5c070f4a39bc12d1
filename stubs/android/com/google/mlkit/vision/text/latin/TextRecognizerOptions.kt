// Stand-in for com.google.mlkit.vision.text.latin.TextRecognizerOptions (ML Kit): the Latin-script
// options. The tesseract-based recognizer stand-in reads English with them.
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
