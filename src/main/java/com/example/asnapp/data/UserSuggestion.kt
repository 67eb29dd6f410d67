/*
 * Parses a suggestion from JSON, using empty text when the title or message is absent.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject
import java.util.UUID

data class UserSuggestion(
    val id: String,
    val authorName: String?,
    val category: String?,
    val title: String,
    val message: String,
    val status: String?,
    val createdAt: String?
) {
    companion object {
        fun from(o: JsonObject) = UserSuggestion(
            id = o.str("id") ?: UUID.randomUUID().toString(),
            authorName = o.str("authorName"),
            category = o.str("category"),
            title = o.str("title") ?: "",
            message = o.str("message") ?: "",
            status = o.str("status"),
            createdAt = o.str("createdAt")
        )
    }
}
