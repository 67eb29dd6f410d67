package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A direct conversation summary, carrying the other participant's
 * `otherName` / `otherUsername` and the last message with its timestamp
 * for list previews.
 *
 * [from] accepts both `conversationId` and `ConversationID` for the id.
 */
data class DirectConversation(
    val conversationId: String,
    /** ID of the other user in the conversation. */
    val otherUserId: String?,
    /** Username of the other participant. */
    val otherUsername: String?,
    /** Display name of the other participant. */
    val otherName: String?,
    val participants: List<GroupMemberSummary>,
    /** Text shown in the list-card's last-message preview line. */
    val lastMessage: String?,
    /** Timestamp of `lastMessage`. */
    val lastMessageAt: String?,
) {
    val displayName: String
        get() {
            // Only participants with a display identity count; a single local name falls through
            // to the other-user fields below instead of being shown alone.
            val participantNames = participants.filter { it.hasDisplayIdentity }.map { it.formattedName }
            // Up to three names are joined; beyond that the first three are shown plus a count,
            // e.g. five names give "A, B, C +2".
            if (participantNames.size > 1) return if (participantNames.size <= 3) participantNames.joinToString(", ") else
                "${participantNames.take(3).joinToString(", ")} +${participantNames.size - 3}"

            val cleanName = otherName?.trim().orEmpty()
            val cleanUsername = otherUsername?.trim().orEmpty()
            return when {
                // Both are shown only when they differ ignoring case, so "Sam" and "sam" collapse
                // to just "Sam".
                cleanName.isNotEmpty() && cleanUsername.isNotEmpty() && !cleanName.equals(cleanUsername, ignoreCase = true) -> "$cleanName (@$cleanUsername)"
                cleanName.isNotEmpty() -> cleanName
                cleanUsername.isNotEmpty() -> "@$cleanUsername"
                else -> "Member"
            }
        }

    companion object {
        /** Parses one conversation object. */
        fun from(o: JsonObject): DirectConversation {
            return DirectConversation(
                // A missing id in both spellings yields an empty string rather than failing the parse.
                conversationId = o.str("conversationId", "ConversationID") ?: "",
                otherUserId = o.str("otherUserId"),
                otherUsername = o.str("otherUsername"),
                otherName = o.str("otherName"),
                participants = GroupMemberSummary.list(o.arr("participants")),
                lastMessage = o.str("lastMessage"),
                lastMessageAt = o.str("lastMessageAt"),
            )
        }

        /**
         * Null input gives an empty list, and array entries that are not objects are dropped.
         */
        fun list(a: JsonArray?): List<DirectConversation> =
            a?.mapNotNull { (it as? JsonObject)?.let(::from) } ?: emptyList()
    }
}
