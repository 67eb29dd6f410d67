/*
 * Posts a reply under the given comment, keyed by its id, and calls onReload only when the call
 * completes without throwing.
 */
package com.example.asnapp.ui.post

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.PostComment

@Suppress("SpellCheckingInspection")
suspend fun submitCommentReply(comment: PostComment, text: String, onReload: () -> Unit) {
    runCatching { ApiClient.postReply(comment.id, text) }.onSuccess { onReload() }
}
