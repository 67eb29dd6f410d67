/*
 * Reporting takes two steps that share one MutableState. ReportButton stores its spec in
 * reportTarget, and the caller shows its dialog from that value. sendReport is then called with
 * the user's reason and notes; it submits the report and sets reportTarget back to null. A failed
 * request leaves reportTarget set, so the dialog stays open for another try.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.data.ApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Picks the content to report; the report dialog is shown while reportTarget is set.

@Composable
fun ReportButton(spec: ReportTargetSpec, reportTarget: MutableState<ReportTargetSpec?>, label: String = "Report") {

    // The tap only records which content is being reported; nothing goes to the server until
    // sendReport runs.
    TextButton(onClick = { reportTarget.value = spec }) {
        Icon(
            Icons.Filled.Flag,
            contentDescription = "Report",
            tint = Color(0xFFC62828)
        )
        Spacer(Modifier.width(4.dp))
        Text(label, color = Color(0xFFC62828), fontSize = 12.sp)
    }

}

// Sends the report and clears reportTarget once it has gone through.
fun sendReport(
    scope: CoroutineScope,
    target: ReportTargetSpec,
    reason: String,
    notes: String,
    reportTarget: MutableState<ReportTargetSpec?>
) {
    // The request runs in the caller's scope, so it is cancelled along with that scope.
    scope.launch {
        runCatching {
            // The arguments are positional, so their order must stay in step with submitReport's
            // parameter list.
            ApiClient.submitReport(
                target.contentType,
                target.contentId,
                target.title,
                reason,
                notes,
                target.context,
                target.reportedUserId,
                target.reportedUserName,
                target.groupName
            )
        }.onSuccess { reportTarget.value = null }
    }
}
