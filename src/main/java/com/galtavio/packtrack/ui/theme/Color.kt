package com.galtavio.packtrack.ui.theme

import androidx.compose.ui.graphics.Color

// Brand colors
val LvpYellow = Color(0xFFFFC107)   // primary accent
/**
 * Also serves as onPrimary, so text on yellow accents is charcoal.
 */
val Charcoal  = Color(0xFF121212)   // base background
val OnCharcoal= Color(0xFFECECEC)   // text on charcoal
val SurfaceDark = Color(0xFF1E1E1E) // surface
val SurfaceVariantDark = Color(0xFF2A2A2A) // surface variant
val OutlineDark = Color(0xFF3D3D3D) // divider/outline
