/*
 * Shows a modal dialog for reporting one piece of content, described by the given
 * ReportContentTarget. The chosen category and typed details are local Compose state and reach the
 * caller only through onSubmit. Cancel, or a tap outside the dialog, calls onDismiss. The dialog
 * never hides itself, so the caller must stop showing it after either callback.
 */
package com.example.asnapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.ui.theme.LocalAsnPalette

/**
 * Submitting does not close the dialog, so the caller decides whether to dismiss it after
 * onSubmit.
 */
@Composable
fun ReportContentDialog(
    target: ReportContentTarget,
    onDismiss: () -> Unit,
    onSubmit: (category: String, details: String) -> Unit,
) {
    val palette = LocalAsnPalette.current
    // The list is rebuilt on each recomposition; its first entry is the default selection, and
    // these exact labels are the strings passed to onSubmit.
    val categories = listOf(
        "Harassment or bullying",
        "Spam or scam",
        "Hate or abusive content",
        "Sexual content",
        "Violence or threat",
        "Privacy or personal information",
        "Other"
    )
    // Selection and details reset whenever the reported content changes.
    var category by remember(target.contentId, target.contentType) { mutableStateOf(categories.first()) }
    var details by remember(target.contentId, target.contentType) { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSubmit(category, details) }) {
                Text("Submit", color = palette.accent)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Report Content") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(target.title, color = palette.text, fontWeight = FontWeight.SemiBold)
                // A null, empty or whitespace-only name skips the line entirely instead of showing
                // a bare "User:" label.
                target.reportedUserName?.takeIf { it.isNotBlank() }?.let {
                    Text("User: $it", color = palette.mutedText, fontSize = 12.sp)
                }
                target.groupName?.takeIf { it.isNotBlank() }?.let {
                    Text("Group: $it", color = palette.mutedText, fontSize = 12.sp)
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Chips match the selection by string equality; because category always holds
                    // one of these labels, exactly one chip is highlighted.
                    categories.forEach { item ->
                        val selected = category == item
                        Text(
                            item,
                            modifier = Modifier
                                .background(
                                    if (selected) palette.accent else palette.accent.copy(alpha = 0.1f),
                                    RoundedCornerShape(100.dp)
                                )
                                .clickable { category = item }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            color = if (selected) Color.White else palette.accent,
                            fontSize = 12.sp
                        )
                    }
                }
                // maxLines caps the field's visible height, not the text length; longer input
                // scrolls inside the field.
                OutlinedTextField(
                    value = details,
                    onValueChange = { details = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Reason / additional context") },
                    maxLines = 5,
                    minLines = 2
                )
                // Extra context appears last, under the input, and only when it is non-blank.
                target.context?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = palette.mutedText, fontSize = 12.sp)
                }
            }
        }
    )
}
