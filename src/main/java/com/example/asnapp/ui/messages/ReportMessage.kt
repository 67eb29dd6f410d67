/*
 * Files a report on a direct message through ApiClient, with the message body as context and its
 * sender as the reported user; reason and notes are passed on unchanged.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectMessageItem

internal suspend fun reportMessage(
    message: DirectMessageItem,
    reason: String,
    notes: String,
    messageToReport: MutableState<DirectMessageItem?>,
    errorMessage: MutableState<String>
) {
    runCatching {
        ApiClient.submitReport(
            contentType = "direct_message",
            contentId = message.id,
            title = "Direct Message",
            reason = reason,
            notes = notes,
            context = message.body,
            reportedUserId = message.senderId
        )
    }.onSuccess {
        // messageToReport is cleared only when the report call returns; on failure it keeps its
        // value.
        writeMessageToReport(messageToReport, null)
    }.onFailure { error ->
        writeErrorMessage(errorMessage, error.message ?: "Could not submit report.")
    }
}
