/*
 * Draws a trash icon tinted with the palette's muted text colour, matching the block icon; screen
 * readers announce its content description "Delete".
 */
package com.example.asnapp.ui.messages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.example.asnapp.ui.theme.AsnPalette

@Composable
internal fun DeleteIcon(palette: AsnPalette) {
    Icon(
        Icons.Default.Delete,
        contentDescription = "Delete",
        tint = palette.mutedText
    )
}
