/*
 * Ties an analyzer executor's lifetime to a Compose disposable effect.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

class AnalyzerDisposable(private val analyzerExecutor: ExecutorService) : DisposableEffectResult {
    override fun dispose() {
        // shutdown lets tasks already submitted finish but rejects new ones.
        analyzerExecutor.shutdown()
    }
}
