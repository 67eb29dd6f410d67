/*
 * Sends a like request for the comment id and calls onReload only on success; errors are ignored.
 */
package com.example.asnapp.ui.post

import com.example.asnapp.data.ApiClient

@Suppress("SpellCheckingInspection")
suspend fun toggleCommentLike(commentId: Int, onReload: () -> Unit) {
    runCatching { ApiClient.likeComment(commentId) }.onSuccess { onReload() }
}
