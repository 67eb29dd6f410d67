/*
 * Invoking stores the recipient in shared pending-report state, overwriting any earlier one; no
 * report is sent here.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

internal class ReportGroupRecipientAction(
    private val recipient: MessageRecipient,
    private val pendingReportRecipient: MutableState<MessageRecipient?>
) : () -> Unit {
    override fun invoke() {
        pendingReportRecipient.value = recipient
    }
}
