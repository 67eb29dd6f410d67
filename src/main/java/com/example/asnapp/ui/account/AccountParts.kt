/*
 * Shared building blocks for the account screens: a collapsible card, text fields bound to caller
 * state, buttons, list and radio rows, and confirm and field dialogs. Apart from
 * ConnectorTagDialogs, these composables keep no state of their own and only read and write the
 * MutableState they are handed, so callers own every value and decide when a dialog closes.
 * ConnectorTagDialogs steps through three dialogs over caller-owned lists: the tag picker while
 * picking is set, the AI options while aiOptions is true, then the suggestions once its own
 * aiResult is filled by fetch. Colours come from LocalAsnPalette, with dangerColor for destructive
 * actions.
 */
package com.example.asnapp.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.MobileConnectorCategory
import com.example.asnapp.ui.components.knownMobileConnectorIds
import com.example.asnapp.ui.post.AiSuggestionsDialog
import com.example.asnapp.ui.post.ProfileAiOptionsDialog
import com.example.asnapp.ui.post.TagPickerDialog
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor
import kotlinx.coroutines.launch

// Small building blocks the account sections share.

/** A titled card whose body shows while expanded; tapping the title toggles it (or acts, for an action). */
@Composable
internal fun SectionCard(
    label: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    action: Boolean = false,
    content: @Composable () -> Unit,
) {
    val palette = LocalAsnPalette.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(palette.surface, RoundedCornerShape(12.dp))
            .border(1.dp, palette.border, RoundedCornerShape(12.dp)),
    ) {
        // clickable comes before padding, so the whole padded header reacts to taps.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) takes the spare width and pushes the +/− sign to the right edge.
            Text(label, color = if (action) palette.accent else palette.text, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            if (!action) Text(if (expanded) "−" else "+", color = palette.accent, fontSize = 18.sp)
        }
        // content is composed only while expanded, so a section's LaunchedEffect starts when it
        // opens and its remembered state is dropped when it closes.
        if (expanded) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) { content() }
        }
    }
}

// A full-width text field over a state; secret hides what is typed.
@Composable
internal fun Field(state: MutableState<String>, label: String, secret: Boolean = false, singleLine: Boolean = true) {
    // A controlled field: it shows state.value and writes every keystroke back to the same state.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = singleLine,
    )
}

// The full-width button of a section, red when the action is destructive.
@Composable
internal fun AccountButton(text: String, enabled: Boolean = true, danger: Boolean = false, onClick: () -> Unit) {
    val palette = LocalAsnPalette.current
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = if (danger) dangerColor else palette.accent),
    ) { Text(text, fontWeight = FontWeight.SemiBold) }
}

/** One list entry: a title, an optional detail line and its actions beneath. */
@Composable
internal fun ItemRow(title: String, detail: String?, actions: @Composable () -> Unit = {}) {
    val palette = LocalAsnPalette.current
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(title, color = palette.text, fontWeight = FontWeight.Medium)
        // A null or blank detail shows no line, whereas ChoiceRow shows any non-null detail.
        detail?.takeIf { it.isNotBlank() }?.let { Text(it, color = palette.mutedText, fontSize = 13.sp) }
        // FlowRow wraps the actions onto a new line when they don't fit the width.
        FlowRow(itemVerticalAlignment = Alignment.CenterVertically) { actions() }
    }
}

/** A radio choice with its title and an optional detail line. */
@Composable
internal fun ChoiceRow(title: String, detail: String?, selected: Boolean, onSelect: () -> Unit) {
    val palette = LocalAsnPalette.current
    // The whole row is the selectable target with the radio role, and the RadioButton's own
    // onClick is null, so taps and accessibility see a single control.
    Row(
        modifier = Modifier.fillMaxWidth().selectable(selected = selected, role = Role.RadioButton, onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null, colors = RadioButtonDefaults.colors(selectedColor = palette.accent))
        Column(modifier = Modifier.padding(start = 8.dp)) {
            Text(title, color = palette.text)
            detail?.let { Text(it, color = palette.mutedText, fontSize = 13.sp) }
        }
    }
}

// A text action inside a list entry.
@Composable
internal fun SmallAction(text: String, danger: Boolean = false, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(text, color = if (danger) dangerColor else LocalAsnPalette.current.accent)
    }
}

// A small grey note line.
@Composable
internal fun Muted(text: String) = Text(text, color = LocalAsnPalette.current.mutedText, fontSize = 13.sp)

/** A dialog of text fields; confirmText runs onConfirm, the fields keep their own state. */
@Composable
internal fun FieldsDialog(
    title: String,
    fields: List<Pair<String, MutableState<String>>>,
    confirmText: String,
    secret: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val palette = LocalAsnPalette.current
    // Confirm does not close the dialog by itself; it stays until the caller clears the state that
    // shows it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // secret both masks the text and keeps the field single-line, so the plain fields
                // wrap over several lines, for example a long description.
                fields.forEach { (label, state) -> Field(state, label, secret = secret, singleLine = secret) }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText, color = palette.accent) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = palette.mutedText) } },
    )
}

// Asks before a destructive action; confirmText runs onConfirm.
@Composable
internal fun ConfirmDialog(text: String, confirmText: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Same as FieldsDialog: onConfirm must clear the caller's state to close it.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText, color = dangerColor) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = LocalAsnPalette.current.mutedText) } },
    )
}

/**
 * The dialogs behind the four connector lists: a list's tag picker while picking is set, then the AI
 * options and suggestions while aiOptions is set; fetch asks for them, applied ones join the lists once.
 */
@Composable
internal fun ConnectorTagDialogs(
    lists: Map<String, MutableList<String>>,
    picking: MutableState<MobileConnectorCategory?>,
    aiOptions: MutableState<Boolean>,
    aiLoading: MutableState<Boolean>,
    fetch: suspend (String, Int, String, String, String, MutableState<AISuggestions?>, MutableState<Boolean>) -> Unit,
) {
    // AI fetches launched here are cancelled if these dialogs leave composition.
    val scope = rememberCoroutineScope()
    // Filled by fetch; while it is non-null the suggestions dialog shows.
    val aiResult = remember { mutableStateOf<AISuggestions?>(null) }
    picking.value?.let { category ->
        val list = lists.getValue(category.id)
        // initial is a copy, so the list is untouched until confirm, which then replaces it with
        // the chosen tags in their order.
        TagPickerDialog(
            category = category.id,
            initial = list.toList(),
            title = category.label,
            onDismiss = { picking.value = null },
            onConfirm = { chosen -> list.clear(); list.addAll(chosen); picking.value = null },
        )
    }
    // The options dialog is closed and aiLoading set before the coroutine starts, so the caller's
    // AI button disables at once.
    if (aiOptions.value) {
        ProfileAiOptionsDialog(
            onDismiss = { aiOptions.value = false },
            onGenerate = { amount, skillsCtx, resourcesCtx, knowledgeCtx, interestsCtx ->
                aiOptions.value = false
                aiLoading.value = true
                scope.launch { fetch(skillsCtx, amount, resourcesCtx, knowledgeCtx, interestsCtx, aiResult, aiLoading) }
            },
        )
    }
    aiResult.value?.let { suggestions ->
        AiSuggestionsDialog(
            suggestions = suggestions,
            onDismiss = { aiResult.value = null },
            onApply = { skills, resources, knowledge, interests ->
                // Chosen suggestions join the lists; ones already there are not repeated.
                listOf(skills, resources, knowledge, interests).zip(knownMobileConnectorIds).forEach { (chosen, id) ->
                    lists.getValue(id).apply { addAll(chosen.filter { it !in this }) }
                }
                aiResult.value = null
            },
        )
    }
}
