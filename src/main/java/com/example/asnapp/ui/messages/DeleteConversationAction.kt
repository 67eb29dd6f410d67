/*
 * Invoking stores the conversation in shared pending-delete state; no deletion happens here.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.DirectConversation

internal class DeleteConversationAction(
    private val conversation: DirectConversation,
    private val pendingDelete: MutableState<DirectConversation?>
) : () -> Unit {
    override fun invoke() {
        // Replaces any conversation already pending.
        pendingDelete.value = conversation
    }
}
