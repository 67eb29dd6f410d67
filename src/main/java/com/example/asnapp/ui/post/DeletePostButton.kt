/*
 * Shows a delete icon for a post; a tap starts the delete request in a coroutine scope tied to
 * this composable, and onDeleted runs only after that request returns without throwing.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post

import kotlinx.coroutines.launch

// Deletes the post on the server and calls onDeleted once that succeeded.

@Composable
fun DeletePostButton(post: Post, onDeleted: () -> Unit) {

    val scope = rememberCoroutineScope()

    TextButton(
        onClick = {
            scope.launch {
                // The post's type goes through backendType before the call. A thrown failure stays
                // inside runCatching, so no error is shown and onDeleted is not called.
                runCatching { ApiClient.deletePost(post.id, backendType(post.type)) }.onSuccess {
                    onDeleted()
                }
            }

        }

    ) {
        Icon(
            Icons.Filled.Delete,
            contentDescription = "Delete",
            tint = Color(0xFFC62828)
        )
        Spacer(Modifier.width(4.dp))
    }

}
