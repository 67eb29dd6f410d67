/*
 * Builds the new-post form for one PostType. fieldLabels decides how many text fields appear,
 * their values live in a list indexed the same way, and createPost reads that list by position to
 * call the matching ApiClient create method. Connector tags are kept in a map keyed by category
 * id, filled from TagPickerDialog or merged in from AiSuggestionsDialog. Publish and AI requests
 * run in the form's coroutine scope, and a thrown error's message becomes the red line above
 * Publish.
 */
package com.example.asnapp.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.MobileConnectorCategory
import com.example.asnapp.data.PostType
import com.example.asnapp.ui.components.mobileConnectorCategories
import com.example.asnapp.ui.post.AiSuggestionsDialog
import com.example.asnapp.ui.post.PostAiOptionsDialog
import com.example.asnapp.ui.post.TagPickerDialog
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor
import kotlinx.coroutines.launch

/** Labels of each type's text fields, in the order createPost reads them. */
private val fieldLabels = mapOf(
    PostType.REQUEST to listOf("Title", "Description", "Additional notes"),
    PostType.COLLABORATION to listOf("Title", "Description", "Who benefits"),
    PostType.EVENT to listOf("Title", "Description", "Location", "Date and time", "Latitude", "Longitude"),
    PostType.GIVEAWAY to listOf("Item", "Description", "Location", "Latitude", "Longitude"),
    PostType.VOTING to listOf("Title", "Description", "Options (one per line)", "Deadline"),
    PostType.THREAD to listOf("Title", "Description", "Opening message"),
)

/** Sends one type's create call with the form's fields and connector tags; a refusal throws. */
internal suspend fun createPost(type: PostType, values: List<String>, tags: Map<String, List<String>>) {
    // A category with no entry in tags is sent as an empty list.
    val skills = tags["skills"].orEmpty()
    val resources = tags["resources"].orEmpty()
    val knowledge = tags["knowledge"].orEmpty()
    val interests = tags["interests"].orEmpty()
    // Every branch reads values by index, so values must hold at least as many entries as that
    // type's labels in fieldLabels. The form ensures this by sizing values from the same labels.
    when (type) {
        PostType.REQUEST -> ApiClient.createRequest(
            title = values[0], description = values[1], skills = skills, resources = resources,
            knowledge = knowledge, interests = interests, notes = values[2]
        )
        PostType.COLLABORATION -> ApiClient.createCollaboration(
            title = values[0], description = values[1], benefitWho = values[2], skills = skills, resources = resources,
            knowledge = knowledge, interests = interests
        )
        // Coordinates that do not parse become null: "51.5" gives 51.5, while an empty field or
        // "51,5" gives null.
        PostType.EVENT -> ApiClient.createEvent(
            title = values[0], description = values[1], location = values[2], eventTime = values[3],
            latitude = values[4].toDoubleOrNull(), longitude = values[5].toDoubleOrNull(), skills = skills,
            resources = resources, knowledge = knowledge, interests = interests
        )
        PostType.GIVEAWAY -> ApiClient.createGiveaway(
            item = values[0], description = values[1], location = values[2], latitude = values[3].toDoubleOrNull(),
            longitude = values[4].toDoubleOrNull(), skills = skills, resources = resources,
            knowledge = knowledge, interests = interests
        )
        // Options are split per line, trimmed, and empty lines are dropped, so the lines "Yes", "
        // No " and "" give [Yes, No]. The deadline is trimmed too, but the other text fields are
        // sent as typed.
        PostType.VOTING -> ApiClient.createVotingBoard(
            title = values[0], description = values[1], options = values[2].lines().map { it.trim() }.filter { it.isNotEmpty() },
            deadline = values[3].trim(), skills = skills, resources = resources, knowledge = knowledge,
            interests = interests
        )
        PostType.THREAD -> ApiClient.createMessageThread(
            title = values[0], description = values[1], openingMessage = values[2], skills = skills, resources = resources,
            knowledge = knowledge, interests = interests
        )
    }
}

/**
 * The form for a new post of one type in the selected group: its fields, connector tags picked
 * through TagPickerDialog or added from AI suggestions, and the server's message when refused.
 */
@Composable
internal fun CreatePostForm(
    type: PostType,
    config: MobileAppConfig?,
    onCreated: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    // getValue throws for a type that has no entry in fieldLabels.
    val labels = fieldLabels.getValue(type)
    // Keyed on type, so switching type starts a fresh list with one empty string per label; an
    // event, for example, gets six.
    val values = remember(type) { mutableStateListOf(*Array(labels.size) { "" }) }
    // Also reset when the type changes, while picking, suggestions and the other flags are not
    // keyed and carry over.
    val tags = remember(type) { mutableStateMapOf<String, List<String>>() }
    var picking by remember { mutableStateOf<MobileConnectorCategory?>(null) }
    var showAiOptions by remember { mutableStateOf(false) }
    var suggestions by remember { mutableStateOf<AISuggestions?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the title take the remaining width, which pushes Cancel to the end of
            // the row.
            Text("New ${type.label}", color = palette.text, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            TextButton(onClick = onCancel) { Text("Cancel", color = palette.mutedText) }
        }
        // Fields render in label order and write back at the same index that createPost reads.
        labels.forEachIndexed { i, label ->
            OutlinedTextField(
                value = values[i],
                onValueChange = { values[i] = it },
                label = { Text(label) },
                modifier = Modifier.fillMaxWidth()
            )
        }
        mobileConnectorCategories(config).forEach { category ->
            TextButton(onClick = { picking = category }) {
                // Shows text such as "Skills: cooking, first aid", or "none" when the category has
                // no tags.
                Text("${category.label}: ${tags[category.id].orEmpty().joinToString(", ").ifEmpty { "none" }}", color = palette.accent)
            }
        }
        TextButton(onClick = { showAiOptions = true }) { Text("AI suggestions", color = palette.accent) }
        error?.let { Text(it, color = dangerColor) }
        // saving disables Publish until the request finishes, and the old error is cleared on each
        // press.
        Button(
            onClick = {
                saving = true
                error = null
                scope.launch {
                    // The list and map are copied before the call, so edits made while it runs do
                    // not change what is sent.
                    runCatching { createPost(type, values.toList(), tags.toMap()) }
                        .onSuccess { onCreated() }
                        .onFailure { error = it.message ?: "Could not create the post." }
                    // Cleared after both outcomes; on success, onCreated has already run by this
                    // point.
                    saving = false
                }
            },
            enabled = !saving,
            colors = ButtonDefaults.buttonColors(containerColor = palette.accent),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Publish") }
    }

    // Confirming replaces that category's tags with the picker's result, while dismissing leaves
    // them as they were.
    picking?.let { category ->
        TagPickerDialog(
            category = category.id,
            initial = tags[category.id].orEmpty(),
            title = category.label,
            onDismiss = { picking = null },
            onConfirm = { tags[category.id] = it; picking = null }
        )
    }
    // The options dialog closes before the request, and no loading flag is shown while it runs.
    if (showAiOptions) {
        PostAiOptionsDialog(
            onDismiss = { showAiOptions = false },
            onGenerate = { amount, fields ->
                showAiOptions = false
                scope.launch {
                    runCatching {
                        // Only the first two fields, the title or item and the description, are
                        // sent, and every type has both. A failure reuses the form's error line.
                        ApiClient.fetchAIPostSuggestions(
                            postType = type.key, title = values[0], description = values[1],
                            types = fields, amount = amount
                        )
                    }.onSuccess { suggestions = it }
                        .onFailure { error = it.message ?: "Could not get suggestions." }
                }
            }
        )
    }
    suggestions?.let {
        // For example, skills [cooking] plus chosen [cooking, baking] gives [cooking, baking],
        // because the union is made distinct with the existing tags kept first.
        AiSuggestionsDialog(
            suggestions = it,
            onDismiss = { suggestions = null },
            onApply = { skills, resources, knowledge, interests ->
                // Chosen suggestions join each category's tags.
                mapOf("skills" to skills, "resources" to resources, "knowledge" to knowledge, "interests" to interests)
                    .forEach { (id, chosen) -> tags[id] = (tags[id].orEmpty() + chosen).distinct() }
                suggestions = null
            }
        )
    }
}
