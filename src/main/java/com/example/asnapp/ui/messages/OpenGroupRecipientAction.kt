/*
 * Holds a recipient, the open callback and both selection states; invoking forwards them to
 * openRecipient, exactly as OpenRecipientAction does.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

internal class OpenGroupRecipientAction(
    private val recipient: MessageRecipient,
    private val onOpen: (ChatTarget) -> Unit,
    private val isSelecting: MutableState<Boolean>,
    private val selectedRecipients: MutableState<Map<String, MessageRecipient>>
) : () -> Unit {
    override fun invoke() {
        // The recipient goes last.
        openRecipient(onOpen, isSelecting, selectedRecipients, recipient)
    }
}
