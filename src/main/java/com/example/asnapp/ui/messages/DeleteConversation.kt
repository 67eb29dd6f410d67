package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectConversation

internal suspend fun deleteConversation(conversation: DirectConversation, conversations: MutableState<List<DirectConversation>>) {
    // A failed delete is caught here, so the error is not rethrown to the caller.
    val result = runCatching { ApiClient.deleteDirectConversation(conversation.conversationId) }
    // The list returned by a successful call replaces local state; on failure the conversation
    // stays, since the server still holds it.
    conversations.value = result.getOrDefault(conversations.value)
}
