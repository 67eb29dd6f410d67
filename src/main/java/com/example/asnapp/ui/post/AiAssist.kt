/*
 * Three Compose dialogs drive AI suggestions. Two options dialogs collect a per-section amount and
 * which sections to use, and a results dialog lets the user tick returned suggestions and hands
 * the picks back by category. Each dialog keeps its own remembered state and reports only through
 * its callbacks; none of them calls onDismiss after Generate or Apply, so the caller decides when
 * to close. The private AmountStepper, ToggleRow and SuggestionGroup helpers only draw controls.
 * They read the state passed in and write changes back through lambdas or the shared selection
 * list.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.AISuggestions
import com.example.asnapp.ui.theme.LocalAsnPalette

/** Options dialog shown before generating post suggestions: amount + which fields. */
@Composable
fun PostAiOptionsDialog(
    onDismiss: () -> Unit,
    onGenerate: (amount: Int, fields: List<String>) -> Unit,
) {
    val palette = LocalAsnPalette.current
    // Starts at 10 and only changes through AmountStepper in steps of 5 within 5..50, so the
    // values passed to onGenerate are 5, 10, …, 50.
    var amount by remember { mutableStateOf(10) }
    // All four sections are on by default in the post dialog.
    var skills by remember { mutableStateOf(true) }
    var resources by remember { mutableStateOf(true) }
    var knowledge by remember { mutableStateOf(true) }
    var interests by remember { mutableStateOf(true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val fields = buildList {
                    // The list is always built in skills, resources, knowledge, interests order,
                    // whatever order the switches were flipped in. With every switch off, Generate
                    // does nothing and the dialog stays open.
                    if (skills) add("skills"); if (resources) add("resources")
                    if (knowledge) add("knowledge"); if (interests) add("interests")
                }
                if (fields.isNotEmpty()) onGenerate(amount, fields)
            }) { Text("Generate", color = palette.accent, fontWeight = FontWeight.SemiBold) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = palette.mutedText) } },
        title = { Text("AI suggestions", color = palette.text) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each control writes back into this composable's own state, so the confirm lambda
                // reads the latest values when tapped.
                AmountStepper(amount) { amount = it }
                ToggleRow("Skills", skills) { skills = it }
                ToggleRow("Resources", resources) { resources = it }
                ToggleRow("Knowledge", knowledge) { knowledge = it }
                ToggleRow("Interests", interests) { interests = it }
            }
        },
    )
}

/** Options dialog for the profile: amount + which fields, each with an optional context box. */
@Composable
fun ProfileAiOptionsDialog(
    onDismiss: () -> Unit,
    onGenerate: (amount: Int, skillsCtx: String, resourcesCtx: String, knowledgeCtx: String, interestsCtx: String) -> Unit,
) {
    val palette = LocalAsnPalette.current
    var amount by remember { mutableStateOf(10) }
    var skills by remember { mutableStateOf(true) }
    // Unlike the post dialog, only Skills starts enabled here.
    var resources by remember { mutableStateOf(false) }
    var knowledge by remember { mutableStateOf(false) }
    var interests by remember { mutableStateOf(false) }
    // Context text is kept while a section is switched off, so switching it back on restores what
    // was typed. Disabled sections are masked only when Generate is tapped.
    var skillsCtx by remember { mutableStateOf("") }
    var resourcesCtx by remember { mutableStateOf("") }
    var knowledgeCtx by remember { mutableStateOf("") }
    var interestsCtx by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                if (skills || resources || knowledge || interests) {
                    // A disabled section is sent as an empty string, the same value as an enabled
                    // section with an empty box. For example, Skills on with "", Resources off
                    // with "kotlin" typed earlier, produces ("", "", "", "") for the four
                    // contexts.
                    onGenerate(amount,
                        if (skills) skillsCtx else "", if (resources) resourcesCtx else "",
                        if (knowledge) knowledgeCtx else "", if (interests) interestsCtx else "")
                }
            }) { Text("Generate", color = palette.accent, fontWeight = FontWeight.SemiBold) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = palette.mutedText) } },
        title = { Text("AI suggestions", color = palette.text) },
        text = {
            Column(
                modifier = Modifier.heightIn(max = 440.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AmountStepper(amount) { amount = it }
                ToggleRow("Skills", skills) { skills = it }
                ToggleRow("Resources", resources) { resources = it }
                ToggleRow("Knowledge", knowledge) { knowledge = it }
                ToggleRow("Interests", interests) { interests = it }
                // Context fields appear only for enabled sections, below all the switches. The
                // column is capped at 440dp and scrolls once the added fields overflow it.
                if (skills) OutlinedTextField(skillsCtx, { skillsCtx = it },
                    label = { Text("Skills context (optional)") }, modifier = Modifier.fillMaxWidth())
                if (resources) OutlinedTextField(resourcesCtx, { resourcesCtx = it },
                    label = { Text("Resources context (optional)") }, modifier = Modifier.fillMaxWidth())
                if (knowledge) OutlinedTextField(knowledgeCtx, { knowledgeCtx = it },
                    label = { Text("Knowledge context (optional)") }, modifier = Modifier.fillMaxWidth())
                if (interests) OutlinedTextField(interestsCtx, { interestsCtx = it },
                    label = { Text("Interests context (optional)") }, modifier = Modifier.fillMaxWidth())
            }
        },
    )
}

/** Dialog letting the user pick which AI suggestions to apply to a field (or fields). */
@Composable
fun AiSuggestionsDialog(
    suggestions: AISuggestions,
    onDismiss: () -> Unit,
    onApply: (skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>) -> Unit,
) {
    val palette = LocalAsnPalette.current
    // Selected suggestions per category.
    val selSkills = remember { mutableStateListOf<String>() }
    // Snapshot lists let SuggestionGroup's add and remove calls recompose the checkbox rows. Each
    // list holds picks in the order they were tapped, not the order the suggestions were returned.
    val selResources = remember { mutableStateListOf<String>() }
    val selKnowledge = remember { mutableStateListOf<String>() }
    val selInterests = remember { mutableStateListOf<String>() }

    // toList() gives the callback plain lists detached from the dialog's mutable state, so later
    // taps do not change what was already passed to onApply.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onApply(selSkills.toList(), selResources.toList(), selKnowledge.toList(), selInterests.toList()) }) {
                Text("Apply", color = palette.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = palette.mutedText) } },
        title = { Text("AI suggestions", color = palette.text) },
        text = {
            Column(
                modifier = Modifier.heightIn(max = 440.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SuggestionGroup("Skills", suggestions.skills, selSkills)
                SuggestionGroup("Resources", suggestions.resources, selResources)
                SuggestionGroup("Knowledge", suggestions.knowledge, selKnowledge)
                SuggestionGroup("Interests", suggestions.interests, selInterests)
                // The fallback message shows only when all four categories are empty. A category
                // with no items renders nothing at all, not even its header.
                if (suggestions.skills.isEmpty() && suggestions.resources.isEmpty() &&
                    suggestions.knowledge.isEmpty() && suggestions.interests.isEmpty()) {
                    Text("No suggestions returned.", color = palette.mutedText)
                }
            }
        },
    )
}

@Composable
private fun SuggestionGroup(title: String, items: List<String>, selected: SnapshotStateList<String>) {
    // Returning early skips the header for an empty category.
    if (items.isEmpty()) return
    val palette = LocalAsnPalette.current
    Text(title.uppercase(), fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = palette.mutedText,
        modifier = Modifier.padding(vertical = 6.dp))
    items.forEach { suggestion ->
        val isSelected = suggestion in selected
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable {
                    // isSelected is captured from the current composition. Mutating the list
                    // triggers recomposition, which rebuilds the flag and this lambda for the next
                    // tap.
                    if (isSelected) selected.remove(suggestion) else selected.add(suggestion)
                }.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The filled, accent-tinted box marks a selected suggestion; the outlined, muted box
            // marks an unselected one.
            Icon(
                if (isSelected) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
                contentDescription = null,
                tint = if (isSelected) palette.accent else palette.mutedText,
            )
            Text(suggestion, color = palette.text, modifier = Modifier.padding(start = 10.dp))
        }
    }
}

@Composable
private fun AmountStepper(amount: Int, onChange: (Int) -> Unit) {
    val palette = LocalAsnPalette.current
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // weight(1f) takes the spare width, pushing the minus, value and plus to the row's end.
        Text("Suggestions per section", color = palette.text, modifier = Modifier.weight(1f))
        // Minus applies only above 5 and plus only below 50, so from 50 plus is ignored and from 5
        // minus is ignored. This assumes the amount always starts on a multiple of 5, as both
        // dialogs' 10 does.
        Text("–", color = palette.accent, fontSize = 22.sp,
            modifier = Modifier.clickable { if (amount > 5) onChange(amount - 5) }.padding(horizontal = 10.dp))
        Text("$amount", fontWeight = FontWeight.SemiBold, color = palette.text)
        Text("+", color = palette.accent, fontSize = 22.sp,
            modifier = Modifier.clickable { if (amount < 50) onChange(amount + 5) }.padding(horizontal = 10.dp))
    }
}

/**
 * ToggleRow is stateless: the Switch reports the requested value and shows it only once the caller
 * stores it and passes it back as checked.
 */
@Composable
private fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val palette = LocalAsnPalette.current
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Text(label, color = palette.text, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
