/*
 * Turns direct-message JSON into immutable message items: from builds one item from an object, and
 * list applies it across an array.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * One message in a direct conversation.
 */
data class DirectMessageItem(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val body: String,
    val createdAt: String?,
    val likes: Int,
    val likedByUser: Boolean,
) {
    companion object {
        /**
         * The id is taken as a string, then as a number, then as a random UUID, so an id-less
         * message gets a new id on every parse. Missing text becomes empty, likes zero.
         */
        fun from(o: JsonObject): DirectMessageItem = DirectMessageItem(
            id = o.str("id", "MessageID") ?: o.intVal("id", "MessageID")?.toString()
                ?: UUID.randomUUID().toString(),
            conversationId = o.str("conversationId") ?: "",
            senderId = o.str("senderId") ?: "",
            body = o.str("body") ?: "",
            createdAt = o.str("createdAt"),
            likes = o.intVal("likes") ?: 0,
            // Accept both `likedByUser` and the `isLiked` alias.
            likedByUser = o.boolVal("likedByUser", "isLiked") ?: false,
        )

        /**
         * A null array yields an empty list, and elements that are not objects are skipped.
         */
        fun list(a: JsonArray?): List<DirectMessageItem> =
            a?.mapNotNull { (it as? JsonObject)?.let(::from) } ?: emptyList()
    }
}
