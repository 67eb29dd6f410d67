package com.example.asnapp.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.asnapp.auth.AuthViewModel

// Placeholder until this screen's own issue lands: it shows only its name.
@Composable
fun AccountScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    Text("AccountScreen", modifier = modifier)
}
