package com.example.asnapp.ui.post

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post

// Sends the vote and reloads the post once it has gone through.

@Composable
fun CastVote(post: Post, option: String, reloadKey: MutableIntState) {

    // Keyed on post.id, so the vote goes out once per post while shown; a changed option alone
    // does not send again.
    LaunchedEffect(post.id) {
        runCatching { ApiClient.castVote(post.id, option) }.onSuccess {
            // On failure reloadKey is left as it is.
            reload(reloadKey)
        }
    }
    Text("Your vote: $option")
}
