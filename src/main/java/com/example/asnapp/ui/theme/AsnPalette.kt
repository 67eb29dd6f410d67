/*
 * Bundles one display theme's six colors and dark flag into a value, as built by toPalette.
 */
package com.example.asnapp.ui.theme

import androidx.compose.ui.graphics.Color

data class AsnPalette(
    val accent: Color,
    val soft: Color,
    val surface: Color,
    val text: Color,
    val mutedText: Color,
    val border: Color,
    val isDark: Boolean,
)
