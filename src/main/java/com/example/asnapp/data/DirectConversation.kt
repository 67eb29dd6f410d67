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
            val locals = participants.filter { it.hasDisplayIdentity }.map { it.formattedName }
            // Up to three names are joined; beyond that the first three are shown plus a count,
            // e.g. five names give "A, B, C +2".
            if (locals.size > 1) return if (locals.size <= 3) locals.joinToString(", ") else
                "${locals.take(3).joinToString(", ")} +${locals.size - 3}"

            val n = otherName?.trim().orEmpty()
            val u = otherUsername?.trim().orEmpty()
            return when {
                // Both are shown only when they differ ignoring case, so "Sam" and "sam" collapse
                // to just "Sam".
                n.isNotEmpty() && u.isNotEmpty() && !n.equals(u, ignoreCase = true) -> "$n (@$u)"
                n.isNotEmpty() -> n
                u.isNotEmpty() -> "@$u"
                else -> "Member"
            }
        }

    companion object {
        /** Parses one conversation object. */
        fun from(o: JsonObject): DirectConversation {
            // A missing id in both spellings yields an empty string rather than failing the parse.
            val cid = o.str("conversationId", "ConversationID") ?: ""
            return DirectConversation(
                conversationId = cid,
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
