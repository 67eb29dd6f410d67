package com.example.asnapp.ui.groups

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.asnapp.auth.AuthViewModel

// Placeholder until this screen's own issue lands: it shows only its name.
@Composable
fun GroupsScreen(auth: AuthViewModel, modifier: Modifier = Modifier, onOpenHome: () -> Unit = {}) {
    Text("GroupsScreen", modifier = modifier)
}
