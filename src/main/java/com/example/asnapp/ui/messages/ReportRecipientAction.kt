/*
 * Invoking only marks the recipient as pending report, replacing any previous one, like the group
 * variant.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

internal class ReportRecipientAction(
    private val recipient: MessageRecipient,
    private val pendingReportRecipient: MutableState<MessageRecipient?>
) : () -> Unit {
    override fun invoke() {
        pendingReportRecipient.value = recipient
    }
}
