package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectConversation

internal suspend fun deleteConversation(conversation: DirectConversation, conversations: MutableState<List<DirectConversation>>) {
    // A failed delete is caught here, so the error is not rethrown to the caller.
    val result = runCatching { ApiClient.deleteDirectConversation(conversation.conversationId) }
    // On failure, drop the conversation locally instead of using the server's list
    val remaining = conversations.value.filterNot { it.conversationId == conversation.conversationId }
    // The list returned by a successful call replaces local state; on failure the locally filtered
    // list is used.
    conversations.value = result.getOrDefault(remaining)
}
