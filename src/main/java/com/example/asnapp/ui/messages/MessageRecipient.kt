/*
 * Holds one recipient's user id, name and group name, compared by all three.
 */
package com.example.asnapp.ui.messages

internal data class MessageRecipient(
    val userId: String,
    val name: String,
    val groupName: String,
)
