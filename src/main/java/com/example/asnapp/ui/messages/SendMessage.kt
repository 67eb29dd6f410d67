/*
 * Sends a direct message into the stored conversation, or starts a new thread when none is stored;
 * on success it saves any returned conversation id and calls loadMessages, and on failure it
 * writes rawText back to draft and reports the error.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectMessageItem

internal suspend fun sendMessage(
    recipientId: String?,
    recipientIds: List<String>,
    text: String,
    conversationId: MutableState<String>,
    messages: MutableState<List<DirectMessageItem>>,
    rawText: String,
    draft: MutableState<String>,
    errorMessage: MutableState<String>
) {
    runCatching {
        val conv = readConversationId(conversationId)
        // An empty id marks a new thread, and only then are recipientId and recipientIds sent,
        // with a null conversation id.
        val newThread = conv.isEmpty()
        ApiClient.sendDirectMessage(
            conversationId = if (newThread) null else conv,
            recipientId = if (newThread) recipientId else null,
            message = text,
            recipientIds = if (newThread) recipientIds else emptyList()
        )
    }.onSuccess { returned ->
        if (!returned.isNullOrEmpty()) writeConversationId(conversationId, returned)
        loadMessages(conversationId, messages)
    }.onFailure { error ->
        writeDraft(draft, rawText)
        writeErrorMessage(errorMessage, error.message ?: "Could not send message.")
    }
}
