/*
 * Reports a recipient's user profile and clears the pending report recipient only on success; as a
 * suspend function, it must run in a coroutine.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient

internal suspend fun submitUserReport(
    recipient: MessageRecipient,
    reason: String,
    notes: String,
    pendingReportRecipient: MutableState<MessageRecipient?>
) {
    // Any exception from the call is caught here, so a failed report leaves the pending recipient
    // set.
    val result = runCatching {
        ApiClient.submitReport(
            "user",
            recipient.userId,
            "User Profile",
            reason,
            notes,
            recipient.name,
            recipient.userId,
            recipient.name,
            recipient.groupName
        )
    }
    if (result.isSuccess) {
        pendingReportRecipient.value = null
    }
}
