package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.ManagedUserComment

/**
 * Persists an edited comment and, on success, closes the editor and reloads
 * the comments list.
 */
suspend fun editCommentAndReload(
    comment: ManagedUserComment,
    newCommentText: String,
    editingComment: MutableState<ManagedUserComment?>,
    commentsLoading: MutableState<Boolean>,
    commentsState: MutableState<List<ManagedUserComment>>,
) {
    // A failed edit is swallowed, keeping the editor open with the unsaved text.
    runCatching {
        // The comment's source is passed through unchanged with its id.
        ApiClient.editComment(comment.commentId, newCommentText, comment.source)
    }.onSuccess {
        editingComment.value = null
        loadComments(commentsLoading, commentsState)
    }
}
