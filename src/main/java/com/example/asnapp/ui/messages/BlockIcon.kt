/*
 * Draws a person-off icon tinted with the palette's muted text colour; its content description
 * gives screen readers the text "Block User".
 */
package com.example.asnapp.ui.messages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.example.asnapp.ui.theme.AsnPalette

@Composable
internal fun BlockIcon(palette: AsnPalette) {
    Icon(
        Icons.Default.PersonOff,
        contentDescription = "Block User",
        tint = palette.mutedText
    )
}
