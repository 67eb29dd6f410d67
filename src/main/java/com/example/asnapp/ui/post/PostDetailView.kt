package com.example.asnapp.ui.post

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.asnapp.data.Post

// Placeholder until this screen's own issue lands: it shows only its name.
@Composable
fun PostDetailScreen(post: Post, currentUserId: String?, currentUsername: String?, currentDisplayName: String?, onBack: () -> Unit, onNotificationAction: () -> Unit = {}, modifier: Modifier = Modifier) {
    Text("PostDetailScreen", modifier = modifier)
}
