/*
 * Deletes a comment by its id on the server and calls onReload only if the request doesn't throw;
 * any failure is silently dropped.
 */
package com.example.asnapp.ui.post

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.PostComment

@Suppress("SpellCheckingInspection")
suspend fun deleteCommentAndReload(comment: PostComment, onReload: () -> Unit) {
    runCatching { ApiClient.deleteComment(comment.id) }.onSuccess { onReload() }
}
