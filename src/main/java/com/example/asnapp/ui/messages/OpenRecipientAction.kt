/*
 * Invoking calls openRecipient with the captured callback, selecting flag, selected-recipient map
 * and recipient, so an instance can be passed wherever a no-argument function is expected.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

internal class OpenRecipientAction(
    private val recipient: MessageRecipient,
    private val onOpen: (ChatTarget) -> Unit,
    private val isSelecting: MutableState<Boolean>,
    private val selectedRecipients: MutableState<Map<String, MessageRecipient>>
) : () -> Unit {
    override fun invoke() {
        openRecipient(onOpen, isSelecting, selectedRecipients, recipient)
    }
}
