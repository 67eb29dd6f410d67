/*
 * Invoking stores the conversation in shared pending-block state; nothing is blocked here.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.DirectConversation

internal class BlockConversationAction(
    private val conversation: DirectConversation,
    private val pendingBlock: MutableState<DirectConversation?>
) : () -> Unit {
    override fun invoke() {
        // Overwrites any conversation already pending.
        pendingBlock.value = conversation
    }
}
