package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * One message node of a message thread.
 * [ThreadMessage.tree] reassembles a flat list into a nested tree using
 * parentMessageId (nil/0 ⇒ root; parent id not in the set ⇒ treat as root).
 */
data class ThreadMessage(
    val id: String,
    val author: String?,
    val authorId: String?,
    val text: String?,
    val timestamp: String?,
    val parentMessageId: String?,
    val likes: Int?,
    val likedByUser: Boolean?,
    val replies: List<ThreadMessage>,
) {
    /** A missing like count reads as zero. */
    val likeCount: Int get() = likes ?: 0

    companion object {
        fun from(o: JsonObject) = ThreadMessage(
            id = o.str("id", "messageId", "MessageID", "ID") ?: o.intVal("id", "messageId", "MessageID", "ID")?.toString()
                ?: UUID.randomUUID().toString(),
            author = o.str("author", "Author", "username", "Username", "name", "Name"),
            authorId = o.str("authorId", "AuthorID", "userId", "UserID") ?: o.intVal("authorId", "AuthorID", "userId", "UserID")?.toString(),
            text = o.str("text", "Text", "messageText", "MessageText", "content", "Content"),
            timestamp = o.str("timestamp", "Timestamp", "createdAt", "CreatedAt"),
            parentMessageId = o.str("parentMessageId", "parentMessageID", "parentId", "ParentMessageID")
                ?: o.intVal("parentMessageId", "parentMessageID", "parentId", "ParentMessageID")?.toString(),
            likes = o.intVal("likes", "Likes"),
            likedByUser = o.boolVal("likedByUser", "LikedByUser", "isLiked", "IsLiked"),
            replies = emptyList(),
        )

        /** Build the nested tree from a flat array. */
        fun tree(a: JsonArray?): List<ThreadMessage> {
            // Non-object elements are skipped, and a null array yields an empty tree.
            val flat = a?.mapNotNull { if (it.isJsonObject) from(it.asJsonObject) else null } ?: emptyList()
            val ids = flat.map { it.id }.toSet()
            // Root = no parent (nil/0) or parent not present in this list.
            val roots = flat.filter { p ->
                val parent = p.parentMessageId
                // Blank, "0" or an unknown parent make a root. A message whose parent chain forms
                // a cycle (e.g. it names itself) is never a root or reachable, so it is dropped.
                parent.isNullOrBlank() || parent == "0" || parent !in ids
            }
            // Rebuilds copies bottom-up, e.g. A(parent 0), B(parent A), C(parent B) gives A[B[C]].
            // Each level rescans the whole list, and a duplicate id repeats its children under
            // every copy.
            fun children(parentId: String): List<ThreadMessage> =
                flat.filter { it.parentMessageId == parentId }.map { child -> child.copy(replies = children(child.id)) }
            return roots.map { r -> r.copy(replies = children(r.id)) }
        }
    }
}
