/*
 * Draws the content of a share button: a share icon, an 8 dp gap, then a one-line label. The label
 * reads "Share Selected" when selectedCount is above zero and "Share Filtered" otherwise, and is
 * cut with an ellipsis if it is too wide.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class ShareButtonLabel(
    private val selectedCount: Int
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Icon(Icons.Filled.Share, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(
            if (selectedCount > 0) "Share Selected" else "Share Filtered",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
