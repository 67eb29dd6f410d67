package com.example.asnapp.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Placeholder until this screen's own issue lands: it shows only its name.
@Composable
fun CreateAccountScreen(onBack: () -> Unit, onDone: () -> Unit, modifier: Modifier = Modifier) {
    Text("CreateAccountScreen", modifier = modifier)
}
