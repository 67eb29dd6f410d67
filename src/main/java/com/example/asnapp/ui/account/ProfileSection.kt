package com.example.asnapp.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.MobileConnectorCategory
import com.example.asnapp.ui.components.knownMobileConnectorIds
import com.example.asnapp.ui.components.mobileConnectorCategories
import com.example.asnapp.ui.post.AiSuggestionsDialog
import com.example.asnapp.ui.post.ProfileAiOptionsDialog
import com.example.asnapp.ui.post.TagPickerDialog
import kotlinx.coroutines.launch

/** Username, name, email and the four connector lists; Save asks for the current password. */
@Composable
internal fun ProfileSection(auth: AuthViewModel, config: MobileAppConfig?) {
    val scope = rememberCoroutineScope()
    val user by auth.currentUser.collectAsState()
    val usernameState = remember { mutableStateOf("") }
    val nameState = remember { mutableStateOf("") }
    val emailState = remember { mutableStateOf("") }
    val lists = remember { knownMobileConnectorIds.associateWith { mutableStateListOf<String>() } }
    val saveMsg = remember { mutableStateOf<String?>(null) }
    val aiResult = remember { mutableStateOf<AISuggestions?>(null) }
    val aiLoading = remember { mutableStateOf(false) }
    val password = remember { mutableStateOf("") }
    var picking by remember { mutableStateOf<MobileConnectorCategory?>(null) }
    var aiOptions by remember { mutableStateOf(false) }
    var askPassword by remember { mutableStateOf(false) }

    // The form is filled from the profile, and again whenever the profile reloads.
    LaunchedEffect(user) {
        val u = user ?: return@LaunchedEffect
        usernameState.value = u.username.orEmpty()
        nameState.value = u.name.orEmpty()
        emailState.value = u.email.orEmpty()
        listOf(u.skills, u.resources, u.knowledge, u.interests).zip(knownMobileConnectorIds).forEach { (items, id) ->
            lists.getValue(id).apply { clear(); addAll(items) }
        }
    }

    Field(usernameState, "Username")
    Field(nameState, "Name")
    Field(emailState, "Email")
    mobileConnectorCategories(config).forEach { category ->
        ItemRow(category.label, lists.getValue(category.id).joinToString(", ").ifEmpty { "None" }) {
            SmallAction("Edit ${category.label}") { picking = category }
        }
    }
    SmallAction(if (aiLoading.value) "Getting suggestions…" else "AI suggestions") { aiOptions = true }
    AccountButton("Save profile") { askPassword = true }
    saveMsg.value?.let { Muted(it) }

    picking?.let { category ->
        val list = lists.getValue(category.id)
        TagPickerDialog(
            category = category.id,
            initial = list.toList(),
            title = category.label,
            onDismiss = { picking = null },
            onConfirm = { chosen -> list.clear(); list.addAll(chosen); picking = null },
        )
    }
    if (aiOptions) {
        ProfileAiOptionsDialog(
            onDismiss = { aiOptions = false },
            onGenerate = { amount, skillsCtx, resourcesCtx, knowledgeCtx, interestsCtx ->
                aiOptions = false
                aiLoading.value = true
                scope.launch {
                    fetchAiSuggestions(
                        bg = skillsCtx, amount = amount, av = resourcesCtx, kn = knowledgeCtx, inn = interestsCtx,
                        aiResult = aiResult, aiLoading = aiLoading,
                    )
                }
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
    if (askPassword) {
        FieldsDialog(
            title = "Confirm with your current password",
            fields = listOf("Current password" to password),
            confirmText = "Confirm",
            secret = true,
            onDismiss = { askPassword = false },
            onConfirm = {
                askPassword = false
                val pass = password.value
                password.value = ""
                scope.launch {
                    SaveAccountTask(
                        auth = auth, pass = pass,
                        skills = lists.getValue("skills"), resources = lists.getValue("resources"),
                        knowledge = lists.getValue("knowledge"), interests = lists.getValue("interests"),
                        usernameState = usernameState, nameState = nameState, emailState = emailState,
                        saveMsgState = saveMsg,
                    ).run()
                }
            },
        )
    }
}
