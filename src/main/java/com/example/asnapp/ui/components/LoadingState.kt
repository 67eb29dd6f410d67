/*
 * Fills the given width, pads 32 dp on every side and centres an indeterminate progress indicator
 * in the palette's accent colour.
 */
package com.example.asnapp.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.asnapp.ui.theme.LocalAsnPalette

/**
 * A centred spinner shown while a screen's first load runs.
 */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so any size or padding it sets wraps outside these.
    Box(modifier = modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = LocalAsnPalette.current.accent)
    }
}
