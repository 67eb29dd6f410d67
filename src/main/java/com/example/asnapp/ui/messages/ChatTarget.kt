/*
 * Names three chat targets: an existing conversation, several recipients, or one new user given by
 * id and name.
 */
package com.example.asnapp.ui.messages

import com.example.asnapp.data.DirectConversation

internal sealed interface ChatTarget {
    data class Existing(val conversation: DirectConversation) : ChatTarget
    data class Multi(val recipients: List<MessageRecipient>) : ChatTarget
    data class New(val userId: String, val name: String) : ChatTarget
}
