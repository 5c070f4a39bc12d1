/*
 * Shares an exported CSV file through the system chooser as a FileProvider URI. A missing file, or
 * any failure while building or starting the share, shows a toast.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

fun shareFile(file: File?, ctx: Context) {
    if (file != null && file.exists()) {
        runCatching {
            // getUriForFile throws if no provider with this authority covers the file; runCatching
            // turns that into a toast.
            val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
            val share = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_SUBJECT, "PackTracks CSV")
                putExtra(Intent.EXTRA_TEXT, "Attached CSV export.")
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ctx.startActivity(Intent.createChooser(share, "Share CSV"))
        }.onFailure { Toast.makeText(ctx, it.message ?: "Share failed", Toast.LENGTH_LONG).show() }
    } else {
        Toast.makeText(ctx, "Failed to create CSV", Toast.LENGTH_LONG).show()
    }
}
