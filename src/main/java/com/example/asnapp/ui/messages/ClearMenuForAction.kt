/*
 * Click handler that passes null, with the menu state, to writeMenuFor.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

internal class ClearMenuForAction(
    private val menuFor: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        writeMenuFor(menuFor, null)
    }
}
