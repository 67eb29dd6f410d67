/*
 * Blocks a recipient on the server and, only on success, prunes the matching conversation from
 * local state.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectConversation

internal suspend fun blockUser(
    recipient: MessageRecipient,
    conversations: MutableState<List<DirectConversation>>,
    conversation: DirectConversation,
    targets: List<MessageRecipient>
) {
    // Failures are swallowed and leave the list unchanged.
    runCatching { ApiClient.setUserBlocked(recipient.userId, true) }
        .onSuccess {
            conversations.value = conversations.value.filterNot {
                // A conversation is removed only when there is at most one target; with two or
                // more targets nothing is removed.
                it.conversationId == conversation.conversationId && targets.size <= 1
            }
        }
}
