/*
 * Builds a thread detail from JSON, passing several key spellings for each field; every scalar may
 * be null, while messages is produced by ThreadMessage.tree from the messages array.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MessageThreadDetail(
    val id: Int?,
    val title: String?,
    val creator: String?,
    val description: String?,
    val createdAt: String?,
    val messages: List<ThreadMessage>
) {
    companion object {
        /**
         * Unlike the member and comment parsers it never returns null, so an object with no id
         * still produces a detail.
         */
        fun from(o: JsonObject) = MessageThreadDetail(
            id = o.intVal("threadId", "ThreadID", "id", "ID"),
            title = o.str("title", "Title", "threadTitle", "ThreadTitle"),
            creator = o.str("creator", "Creator", "creatorName", "CreatorName"),
            description = o.str("description", "Description", "threadDescription", "ThreadDescription"),
            createdAt = o.str("createdAt", "CreatedAt"),
            messages = ThreadMessage.tree(o.arr("messages", "Messages"))
        )
    }
}
