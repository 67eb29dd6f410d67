/*
 * Click handler that, when invoked, passes this message's id, together with the menu state, to
 * writeMenuFor.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.DirectMessageItem

internal class SetMenuForMessageAction(
    private val message: DirectMessageItem,
    private val menuFor: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        writeMenuFor(menuFor, message.id)
    }
}
