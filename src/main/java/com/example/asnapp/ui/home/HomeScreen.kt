package com.example.asnapp.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.asnapp.auth.AuthViewModel

// Placeholder until this screen's own issue lands: it shows only its name.
@Composable
fun HomeScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    Text("HomeScreen", modifier = modifier)
}
