/*
 * Shows a dialog for picking tags, where the options are fetched from ApiClient for a category and
 * the user can also type custom entries. The checked list is handed back when the user taps Done.
 * The selection is a Compose state list seeded once from initial, and the options start empty
 * until the fetch finishes. The rows shown are the current selection merged with the loaded
 * options, so picked or custom tags stay visible even if the server does not return them. Cancel
 * and taps outside the dialog call onDismiss, and the selection is not passed back.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.ApiClient
import com.example.asnapp.ui.theme.LocalAsnPalette

/**
 * The caller sees the selection only through onConfirm. The title defaults to the category with
 * its first character uppercased, so "skills" becomes "Skills".
 */
@Composable
fun TagPickerDialog(
    category: String, // "knowledge" | "skills" | "resources" | anything else loads interests
    initial: List<String>,
    title: String = category.replaceFirstChar { it.uppercase() },
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit
) {
    val palette = LocalAsnPalette.current
    // Because this list is remembered, it is seeded once and later changes to initial do not reset
    // it. Adding or removing items here recomposes the checkboxes.
    val selected = remember { mutableStateListOf<String>().apply { addAll(initial) } }
    var options by remember { mutableStateOf<List<String>>(emptyList()) }
    var query by remember { mutableStateOf("") }

    // Keyed on category, so the fetch runs again if the category changes and is cancelled when the
    // dialog leaves composition.
    LaunchedEffect(category) {
        // Any exception from the fetch turns into an empty option list, so only the already
        // selected tags are shown.
        options = runCatching {
            when (category) {
                "knowledge" -> ApiClient.fetchKnowledge()
                "skills" -> ApiClient.fetchSkills()
                "resources" -> ApiClient.fetchResources()
                else -> ApiClient.fetchInterests()
            }
        }.getOrDefault(emptyList())
    }

    // Show selected + all options (user can uncheck)
    val allChoices = (selected + options).distinct()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("Add custom") },
                        singleLine = true
                    )
                    Icon(
                        Icons.Filled.Add,
                        contentDescription = "Add",
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .clickable {
                                // Trimming ignores input that is only whitespace, and a tag
                                // already selected is not added twice. For example, " art " when
                                // "art" is checked only clears the field.
                                val t = query.trim()
                                if (t.isNotEmpty() && t !in selected) selected.add(t)
                                query = ""
                            },
                        tint = palette.accent
                    )
                }
                // The height is capped at 320dp so a long list scrolls inside the dialog.
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    // Selected items come first, then any new options. For example, selected [b]
                    // with options [a, b] lists b, a.
                    items(allChoices) { item ->
                        val isChecked = item in selected
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Toggling changes selected, which recomposes the row with its
                                    // new checked state. Unchecking a custom tag that is not among
                                    // the options removes its row, because the merged list is
                                    // rebuilt.
                                    if (isChecked) selected.remove(item) else selected.add(item)
                                }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The row's text carries the label, so the icon has no content
                            // description.
                            Icon(
                                if (isChecked) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
                                null,
                                tint = if (isChecked) palette.accent else palette.mutedText
                            )
                            Text(item, Modifier.padding(start = 10.dp), color = palette.text, fontSize = 15.sp)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(selected.toList()) }) {
                Text("Done", color = palette.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        }
    )
}
