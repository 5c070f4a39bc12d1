/*
 * Provides the app's Material 3 theme, pairing a fixed dark color scheme built from the brand
 * colors with the shared typography.
 */
package com.galtavio.packtrack.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Slots not set here keep the defaults of darkColorScheme.
 */
private val DarkColors = darkColorScheme(
    primary = LvpYellow,
    onPrimary = Charcoal,
    background = Charcoal,
    onBackground = OnCharcoal,
    surface = SurfaceDark,
    onSurface = OnCharcoal,
    surfaceVariant = SurfaceVariantDark,
    outline = OutlineDark,
)

@Composable
fun LVPTheme(content: @Composable () -> Unit) {
    // Always uses the dark color scheme
    MaterialTheme(
        colorScheme = DarkColors,
        typography = Typography,
        content = content
    )
}
