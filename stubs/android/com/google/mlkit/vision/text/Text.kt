// Stand-in for com.google.mlkit.vision.text.Text (ML Kit): recognized text as blocks of lines of
// words (elements), each line and word with its box in the upright image's pixels.
package com.google.mlkit.vision.text

import android.graphics.Rect

class Text internal constructor(val textBlocks: List<TextBlock>) {

    class TextBlock internal constructor(val lines: List<Line>)

    class Line internal constructor(val text: String, val boundingBox: Rect?, val elements: List<Element>)

    class Element internal constructor(val text: String, val boundingBox: Rect?)
}
