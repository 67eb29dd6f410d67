package com.example.asnapp.ui.post

import com.example.asnapp.data.NotificationStore

/**
 * The type name /deletepost and /updatepost take for a post's type key (the reverse of
 * NotificationStore.normalizedPostType): e.g. "collaborations" is sent as "collaboration".
 */
fun backendType(type: String): String = when (NotificationStore.normalizedPostType(type)) {
    "request" -> "service_request"
    "collaborations" -> "collaboration"
    "voting" -> "voting_board"
    "thread" -> "message_thread"
    else -> NotificationStore.normalizedPostType(type)
}
