package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectMessageItem

internal suspend fun deleteMessage(
    message: DirectMessageItem,
    errorMessage: MutableState<String>,
    messages: MutableState<List<DirectMessageItem>>
) {
    // On failure the current list is kept; on success the list returned by the server replaces it.
    val updated = runCatching { ApiClient.deleteDirectMessage(message.id) }
        .getOrElse { error ->
            writeErrorMessage(errorMessage, error.message ?: "Could not delete message.")
            // Keeps the current list so the write below leaves it unchanged.
            readMessages(messages)
        }
    // Runs on both paths, replacing the list with the server's result after a successful delete.
    writeMessages(messages, updated)
}
