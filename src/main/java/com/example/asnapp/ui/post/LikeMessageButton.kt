/*
 * Shows a like button for a thread message; a tap sends the like and then asks the caller to
 * reload. The count is not raised locally: it is read straight from msg.likeCount, so it changes
 * only when the caller passes in a message with a new count.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.ThreadMessage

import kotlinx.coroutines.launch

// Likes a thread message and reloads the thread once that succeeded.

@Composable
fun LikeMessageButton(msg: ThreadMessage, onReload: () -> Unit) {

    val scope = rememberCoroutineScope()

    TextButton(
        onClick = {
            scope.launch {
                // A thrown failure stays inside runCatching, so onReload is skipped and the shown
                // count stays as it was.
                runCatching { ApiClient.likeThreadMessage(msg.id) }.onSuccess { onReload() }
            }

        },
    ) {
        Icon(
            Icons.Filled.ThumbUp,
            contentDescription = "Like message",
            modifier = Modifier.size(14.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(msg.likeCount.toString(), fontSize = 12.sp)
    }

}
