/*
 * Sends new text for a comment by its id and calls onReload only when that call returns without
 * throwing; otherwise nothing happens.
 */
package com.example.asnapp.ui.post

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.PostComment

@Suppress("SpellCheckingInspection")
suspend fun editCommentAndReload(comment: PostComment, text: String, onReload: () -> Unit) {
    runCatching { ApiClient.editComment(comment.id, text) }.onSuccess { onReload() }
}
