/*
 * Lists the two overlay modes, LINES and WORDS.
 */
package com.galtavio.packtrack.ui.screens

enum class OverlayMode { LINES, WORDS }
