/*
 * Invoking hands the stored conversation to the open callback, wrapped as an existing chat target.
 */
package com.example.asnapp.ui.messages

import com.example.asnapp.data.DirectConversation

internal class OpenConversationAction(
    private val onOpen: (ChatTarget) -> Unit,
    private val conversation: DirectConversation
) : () -> Unit {
    override fun invoke() {
        onOpen(ChatTarget.Existing(conversation))
    }
}
