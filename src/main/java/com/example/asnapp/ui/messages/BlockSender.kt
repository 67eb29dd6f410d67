/*
 * Asks ApiClient to block the sender of a message; if that call returns, a confirmation text goes
 * to writeErrorMessage and loadMessages is called with the conversation state, and if it throws,
 * the exception's message or a fallback goes to writeErrorMessage instead.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectMessageItem

internal suspend fun blockSender(
    message: DirectMessageItem,
    errorMessage: MutableState<String>,
    conversationId: MutableState<String>,
    messages: MutableState<List<DirectMessageItem>>
) {
    runCatching { ApiClient.setUserBlocked(message.senderId, true) }
        .onSuccess {
            writeErrorMessage(
                errorMessage,
                "User blocked. They will no longer be able to message you or see you in searches."
            )
            loadMessages(conversationId, messages)
        }
        .onFailure { error ->
            writeErrorMessage(errorMessage, error.message ?: "Could not block user.")
        }
}
