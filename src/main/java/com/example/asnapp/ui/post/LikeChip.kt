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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post

import kotlinx.coroutines.launch

// The count goes up at once, and comes back down when the like request fails.

@Composable
fun LikeChip(post: Post) {

    // The scope belongs to this composition, so leaving the screen cancels a like request still in
    // flight.
    val scope = rememberCoroutineScope()
    // The count is seeded from post.likeCount only on first composition; a new Post with another
    // count does not reset it.
    var likeCount by remember { mutableIntStateOf(post.likeCount) }

    // Each tap sends its own request, so three quick taps raise the shown count by three.
    TextButton(
        onClick = {
            likeCount++
            scope.launch {
                // runCatching keeps a failed request from throwing into the scope; a failure takes
                // the raised count back.
                runCatching { ApiClient.addLike(post.id, post.type) }.onFailure { likeCount-- }
            }
        }
    ) {
        // The description names the button, since its text is only a number.
        Icon(
            Icons.Filled.ThumbUp,
            contentDescription = "Like",
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(4.dp))
        // Shows the local count, so the raised value appears before the request answers.
        Text(likeCount.toString(), fontSize = 13.sp)
    }

}
