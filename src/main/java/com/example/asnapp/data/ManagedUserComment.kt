/*
 * Turns JSON objects into comment records and derives display values from them: from requires a
 * numeric comment id, list keeps only the objects that parse, and the computed properties classify
 * replies and choose a context label.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class ManagedUserComment(
    val id: String,
    val commentId: Int,
    val source: String,
    val author: String?,
    val text: String?,
    val likes: Int?,
    val subcommentOf: Int?,
    val collabId: String?,
    val requestId: String?,
    val threadId: String?,
    val contextType: String?,
    val contextTitle: String?,
    val timestamp: String?,
    val isUsers: Boolean?
) {
    /**
     * A null or non-positive parent id counts as a top-level comment, e.g. subcommentOf 0 gives
     * false and 12 gives true.
     */
    val isReply: Boolean
        get() = (subcommentOf ?: 0) > 0

    val displayKind: String
        get() = if (isReply) "Reply" else "Comment"

    /**
     * Checked in order: a type and a title give "Type: Title", a title alone gives the title, and
     * otherwise the source decides; every branch yields a string, so the result is never null.
     */
    val contextLabel: String?
        get() = when {
            !contextType.isNullOrBlank() && !contextTitle.isNullOrBlank() -> "$contextType: $contextTitle"
            !contextTitle.isNullOrBlank() -> contextTitle
            source == "thread_message" -> "Message Thread"
            else -> "Post"
        }

    companion object {
        fun from(o: JsonObject): ManagedUserComment? {
            // The numeric id is mandatory; id falls back to its text, e.g. only commentId 42 gives
            // id "42", and a missing source becomes "comment".
            val commentId = o.intVal("commentId", "CommentID", "id", "ID") ?: return null
            return ManagedUserComment(
                id = o.str("id", "ID") ?: commentId.toString(),
                commentId = commentId,
                source = o.str("source") ?: "comment",
                author = o.str("author"),
                text = o.str("text"),
                likes = o.intVal("likes"),
                subcommentOf = o.intVal("subcommentOf", "SubcommentOf"),
                collabId = o.str("collabId", "CollabID"),
                requestId = o.str("requestId", "RequestID"),
                threadId = o.str("threadId", "ThreadID"),
                contextType = o.str("contextType"),
                contextTitle = o.str("contextTitle"),
                timestamp = o.str("timestamp"),
                isUsers = o.boolVal("isUsers")
            )
        }

        fun list(a: JsonArray?): List<ManagedUserComment> =
            a?.mapNotNull { if (it.isJsonObject) from(it.asJsonObject) else null }.orEmpty()
    }
}
