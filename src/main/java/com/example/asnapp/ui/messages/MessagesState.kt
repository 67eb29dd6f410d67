package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectMessageItem

// Small readers and writers of the Messages tab's state.

internal fun currentUserIdOf(auth: AuthViewModel): String? = auth.currentUser.value?.id

internal fun readSelectedRecipients(
    selectedRecipients: MutableState<Map<String, MessageRecipient>>,
): Map<String, MessageRecipient> = selectedRecipients.value

internal fun readIsSelecting(isSelecting: MutableState<Boolean>): Boolean = isSelecting.value

internal fun readMessages(messages: MutableState<List<DirectMessageItem>>): List<DirectMessageItem> = messages.value

internal fun writeMessages(messages: MutableState<List<DirectMessageItem>>, value: List<DirectMessageItem>) {
    messages.value = value
}

internal fun readConversationId(conversationId: MutableState<String>): String = conversationId.value

internal fun writeConversationId(conversationId: MutableState<String>, value: String) {
    conversationId.value = value
}

internal fun writeDraft(draft: MutableState<String>, value: String) {
    draft.value = value
}

internal fun writeErrorMessage(errorMessage: MutableState<String>, value: String) {
    errorMessage.value = value
}

/**
 * Passing null clears the message chosen for reporting.
 */
internal fun writeMessageToReport(messageToReport: MutableState<DirectMessageItem?>, value: DirectMessageItem?) {
    messageToReport.value = value
}

/**
 * Passing null stores no message id in menuFor.
 */
internal fun writeMenuFor(menuFor: MutableState<String?>, messageId: String?) {
    menuFor.value = messageId
}

/**
 * Fetches the conversation's messages into its state. A chat without a conversation id yet (a new
 * one) has nothing to fetch, and a failed fetch keeps the current list.
 */
internal suspend fun loadMessages(
    conversationId: MutableState<String>,
    messages: MutableState<List<DirectMessageItem>>,
) {
    // Only an empty string counts as having no conversation; a blank id still goes to the fetch.
    val id = readConversationId(conversationId)
    if (id.isEmpty()) return
    // runCatching drops the error, so a failed fetch sets no error message and leaves messages
    // untouched.
    runCatching { ApiClient.fetchDirectMessages(id) }.onSuccess { writeMessages(messages, it) }
}

/**
 * Selects the recipient in selection mode, else opens a new chat with them.
 */
internal fun openRecipient(
    onOpen: (ChatTarget) -> Unit,
    isSelecting: MutableState<Boolean>,
    selectedRecipients: MutableState<Map<String, MessageRecipient>>,
    recipient: MessageRecipient,
) {
    // The new chat carries only the recipient's userId and name, with no conversation id.
    selectOrOpenRecipient(
        recipient = recipient,
        onOpen = { onOpen(ChatTarget.New(userId = it.userId, name = it.name)) },
        isSelecting = isSelecting,
        selectedRecipients = selectedRecipients,
    )
}
