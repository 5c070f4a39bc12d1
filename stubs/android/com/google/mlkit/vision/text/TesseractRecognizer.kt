// Part of the stand-in for ML Kit text recognition: ML Kit's engine is native Android code that
// can't run on the JVM, so this recognizer writes the image to a temporary PNG, runs Debian's
// tesseract on it (`tesseract <png> <out> -l eng --psm 11 tsv`) and builds blocks, lines and words
// with their boxes from its TSV. The system property packtrack.ocr.tesseract names another
// tesseract program (default /usr/bin/tesseract).
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import java.awt.image.BufferedImage
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

internal class TesseractRecognizer : TextRecognizer {
    @Volatile private var closed = false

    override fun process(image: InputImage): Task<Text> {
        val source = TaskCompletionSource<Text>()
        worker.execute {
            try {
                check(!closed) { "the recognizer is closed" }
                source.setResult(recognize(image.width, image.height, image.argb))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    override fun close() {
        closed = true
    }

    companion object {
        const val TESSERACT_PROPERTY = "packtrack.ocr.tesseract"
        private const val TIMEOUT_SECONDS = 60L

        /** One tesseract at a time, off the main thread. */
        private val worker = Executors.newSingleThreadExecutor { job ->
            Thread(job, "ocr-stand-in").apply { isDaemon = true }
        }

        fun recognize(width: Int, height: Int, argb: IntArray): Text {
            val dir = Files.createTempDirectory("packtrack-ocr").toFile()
            try {
                val png = dir.resolve("image.png")
                val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
                picture.setRGB(0, 0, width, height, argb, 0, width)
                if (!ImageIO.write(picture, "png", png)) throw IOException("no PNG writer")
                val log = dir.resolve("tesseract.log")
                val program = System.getProperty(TESSERACT_PROPERTY) ?: "/usr/bin/tesseract"
                val command = listOf(program, png.path, dir.resolve("out").path, "-l", "eng", "--psm", "11", "tsv")
                val process = ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(log)
                    .apply { environment()["OMP_THREAD_LIMIT"] = "1" }
                    .start()
                if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    process.destroyForcibly()
                    throw IOException("tesseract took more than $TIMEOUT_SECONDS s")
                }
                if (process.exitValue() != 0) {
                    throw IOException("tesseract exited with ${process.exitValue()}: ${log.readText().trim()}")
                }
                return parseTsv(dir.resolve("out.tsv").readText())
            } finally {
                dir.deleteRecursively()
            }
        }

        /** Words (level 5 rows) grouped into lines by block/paragraph/line number, lines into blocks. */
        fun parseTsv(tsv: String): Text {
            val lines = LinkedHashMap<List<String>, MutableList<Text.Element>>()
            for (row in tsv.lineSequence().drop(1)) {
                val cols = row.split('\t')
                if (cols.size < 12 || cols[0] != "5") continue
                val word = cols[11].trim()
                if (word.isEmpty()) continue
                val (left, top, width, height) = cols.subList(6, 10).map { it.toInt() }
                val box = Rect(left, top, left + width, top + height)
                lines.getOrPut(cols.subList(2, 5)) { mutableListOf() } += Text.Element(word, box)
            }
            val blocks = LinkedHashMap<String, MutableList<Text.Line>>()
            for ((key, words) in lines) {
                val box = Rect()
                words.forEach { word -> word.boundingBox?.let { box.union(it) } }
                val text = words.joinToString(" ") { it.text }
                blocks.getOrPut(key[0]) { mutableListOf() } += Text.Line(text, box, words)
            }
            return Text(blocks.values.map { Text.TextBlock(it) })
        }
    }
}
