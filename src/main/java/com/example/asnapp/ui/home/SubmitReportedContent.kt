/*
 * Sends a report built from the target's fields plus the chosen reason and notes, and clears the
 * report target only when the request succeeds.
 */
package com.example.asnapp.ui.home

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.ui.components.ReportContentTarget

internal suspend fun submitReportedContent(
    target: ReportContentTarget,
    reason: String,
    notes: String,
    reportTarget: MutableState<ReportContentTarget?>
) {
    runCatching {
        ApiClient.submitReport(
            contentType = target.contentType,
            contentId = target.contentId,
            title = target.title,
            reason = reason,
            notes = notes,
            context = target.context,
            reportedUserId = target.reportedUserId,
            reportedUserName = target.reportedUserName,
            groupName = target.groupName
        )
    }.onSuccess {
        // On failure the target stays set, so the same report can be tried again; the error itself
        // is dropped.
        setReportTarget(reportTarget, null)
    }
}
