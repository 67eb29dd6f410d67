/*
 * Edits the signed-in member's profile. The three text fields and the connector tag lists are held
 * in remembered state and refilled from auth.currentUser whenever it emits a new user. Tag lists
 * are edited through ConnectorTagDialogs, which is handed the same list map and flags. Saving
 * takes two steps: the Save button only opens a password dialog, and its confirm launches
 * SaveAccountTask with the password and every state holder, including saveMsg, whose text then
 * shows under the button.
 */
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
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.MobileConnectorCategory
import com.example.asnapp.ui.components.knownMobileConnectorIds
import com.example.asnapp.ui.components.mobileConnectorCategories
import kotlinx.coroutines.launch

/** Username, name, email and the four connector lists; Save asks for the current password. */
@Composable
internal fun ProfileSection(auth: AuthViewModel, config: MobileAppConfig?) {
    val scope = rememberCoroutineScope()
    val user by auth.currentUser.collectAsState()
    val usernameState = remember { mutableStateOf("") }
    val nameState = remember { mutableStateOf("") }
    val emailState = remember { mutableStateOf("") }
    // There is one observable list per id in knownMobileConnectorIds. The save call looks up
    // "skills", "resources", "knowledge" and "interests" with getValue, which throws if any of
    // those ids is missing from it.
    val lists = remember { knownMobileConnectorIds.associateWith { mutableStateListOf<String>() } }
    val saveMsg = remember { mutableStateOf<String?>(null) }
    // This flag is passed to ConnectorTagDialogs and is read here only to change the suggestions
    // button's label.
    val aiLoading = remember { mutableStateOf(false) }
    val password = remember { mutableStateOf("") }
    val picking = remember { mutableStateOf<MobileConnectorCategory?>(null) }
    val aiOptions = remember { mutableStateOf(false) }
    var askPassword by remember { mutableStateOf(false) }

    // The form is filled from the profile, and again whenever the profile reloads.
    LaunchedEffect(user) {
        val u = user ?: return@LaunchedEffect
        usernameState.value = u.username.orEmpty()
        nameState.value = u.name.orEmpty()
        emailState.value = u.email.orEmpty()
        // zip pairs by position, so the user's four lists land on the ids in
        // knownMobileConnectorIds order. If that order began with interests, for example, skills
        // would be written into the interests list. Calling clear before addAll replaces the list
        // rather than merging into it.
        listOf(u.skills, u.resources, u.knowledge, u.interests).zip(knownMobileConnectorIds).forEach { (items, id) ->
            lists.getValue(id).apply { clear(); addAll(items) }
        }
    }

    Field(usernameState, "Username")
    Field(nameState, "Name")
    Field(emailState, "Email")
    mobileConnectorCategories(config).forEach { category ->
        ItemRow(category.label, lists.getValue(category.id).joinToString(", ").ifEmpty { "None" }) {
            SmallAction("Edit ${category.label}") { picking.value = category }
        }
    }
    SmallAction(if (aiLoading.value) "Getting suggestions…" else "AI suggestions") { aiOptions.value = true }
    AccountButton("Save profile") { askPassword = true }
    saveMsg.value?.let { Muted(it) }

    ConnectorTagDialogs(lists = lists, picking = picking, aiOptions = aiOptions, aiLoading = aiLoading, fetch = ::fetchAiSuggestions)
    if (askPassword) {
        FieldsDialog(
            title = "Confirm with your current password",
            fields = listOf("Current password" to password),
            confirmText = "Confirm",
            secret = true,
            onDismiss = { askPassword = false },
            onConfirm = {
                askPassword = false
                val currentPassword = password.value
                password.value = ""
                scope.launch {
                    SaveAccountTask(
                        auth = auth, currentPassword = currentPassword,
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
