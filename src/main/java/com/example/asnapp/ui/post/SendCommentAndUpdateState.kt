/*
 * Posts a new comment and calls onReload on success; on failure it skips the reload and writes the
 * text back into newCommentState so the typed input isn't lost.
 */
package com.example.asnapp.ui.post

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient

@Suppress("SpellCheckingInspection")
suspend fun sendCommentAndUpdateState(
    postType: String, postId: String, text: String, onReload: () -> Unit, newCommentState: MutableState<String>
) {
    val result = runCatching {
        // Only "collaborations" has its own endpoint; any other postType goes to the generic one,
        // which also receives the type.
        when (postType) {
            "collaborations" -> ApiClient.postCollabComment(postId, text)
            else             -> ApiClient.postComment(postId, postType, text)
        }
    }
    result.onSuccess { onReload() }
    if (result.exceptionOrNull() != null) newCommentState.value = text // restore on error
}
