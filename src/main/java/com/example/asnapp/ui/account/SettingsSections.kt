/*
 * Holds the account settings panels, each a self-contained composable with its own remembered
 * state and coroutine scope. Network work runs in launched coroutines. Password change and
 * deletion report a Boolean that sets a failure line, while privacy and blocked users load once on
 * first composition. Display choices go straight to AuthViewModel, whose theme and text size flows
 * mark the selected rows.
 */
package com.example.asnapp.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.AccountVisibility
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupMemberSummary
import com.example.asnapp.ui.theme.DisplayTextSize
import com.example.asnapp.ui.theme.DisplayTheme
import com.example.asnapp.ui.theme.dangerColor
import kotlinx.coroutines.launch

// Password, privacy, blocked members, display and account deletion.

@Composable
internal fun PasswordSection() {
    val scope = rememberCoroutineScope()
    val current = remember { mutableStateOf("") }
    val new = remember { mutableStateOf("") }
    var failed by remember { mutableStateOf(false) }
    Field(current, "Current password", secret = true)
    Field(new, "New password", secret = true)
    AccountButton("Update password") {
        // Both values are taken and both fields are cleared before the request starts, so the
        // typed passwords do not stay in state while it runs.
        val (currentPass, newPass) = current.value to new.value
        current.value = ""
        new.value = ""
        // changePassword returns true on success, so a later success sets failed back to false and
        // hides the message.
        scope.launch { failed = !changePassword(current = currentPass, new = newPass) }
    }
    if (failed) Text("The password was not changed. Check the current password.", color = dangerColor)
}

@Composable
internal fun PrivacySection() {
    val scope = rememberCoroutineScope()
    // Stays null until the first fetch returns, and stays null if that fetch fails, so no row
    // shows as selected.
    var visibility by remember { mutableStateOf<AccountVisibility?>(null) }
    LaunchedEffect(Unit) { visibility = runCatching { ApiClient.fetchUserPrivacy() }.getOrNull() }
    AccountVisibility.entries.forEach { choice ->
        ChoiceRow(choice.title, choice.detail, selected = visibility == choice) {
            // The row is selected at once, and the result of updatePrivacy is not read here.
            visibility = choice
            scope.launch { updatePrivacy(choice) }
        }
    }
}

@Composable
internal fun BlockedUsersSection() {
    val scope = rememberCoroutineScope()
    val blocked = remember { mutableStateOf<List<GroupMemberSummary>>(emptyList()) }
    val query = remember { mutableStateOf("") }
    var found by remember { mutableStateOf<List<GroupMemberSummary>>(emptyList()) }
    // A failed load leaves the list empty, which shows the "not blocked anyone" line.
    LaunchedEffect(Unit) { runCatching { ApiClient.fetchBlockedUsers() }.onSuccess { blocked.value = it } }

    if (blocked.value.isEmpty()) Muted("You have not blocked anyone.")
    blocked.value.forEach { member ->
        ItemRow(member.formattedName, null) {
            // The task receives the blocked state holder itself along with the member id, not a
            // copy of its list.
            SmallAction("Unblock") { scope.launch { UnblockUserTask(member.id, blocked).run() } }
        }
    }
    Field(query, "Find a member to block")
    AccountButton("Search members") {
        // Any search failure shows as no results. The query is trimmed first, so "  ann " searches
        // for "ann".
        scope.launch { found = runCatching { ApiClient.searchUsers(query.value.trim()) }.getOrDefault(emptyList()) }
    }
    // A member already blocked leaves the results.
    found.filter { result -> blocked.value.none { it.id == result.id } }.forEach { member ->
        ItemRow(member.formattedName, null) {
            SmallAction("Block", danger = true) { scope.launch { BlockUserTask(member.id, blocked).run() } }
        }
    }
}

@Composable
internal fun DisplaySection(auth: AuthViewModel) {
    // Rows are marked from these flows rather than from local state, so the selection shown is
    // whatever AuthViewModel's theme and textSize hold.
    val theme by auth.theme.collectAsState()
    val textSize by auth.textSize.collectAsState()
    Muted("Theme")
    DisplayTheme.entries.forEach { choice ->
        ChoiceRow(choice.title, choice.detail, selected = theme == choice) { auth.setTheme(choice) }
    }
    Muted("Text size")
    DisplayTextSize.entries.forEach { choice ->
        ChoiceRow(choice.title, null, selected = textSize == choice) { auth.setTextSize(choice) }
    }
}

@Composable
internal fun DeleteAccountSection(auth: AuthViewModel) {
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    var failed by remember { mutableStateOf(false) }
    Muted("This removes your account and signs you out. Enter your password to confirm.")
    Field(password, "Password", secret = true)
    AccountButton("Delete my account", danger = true) {
        // deleteAccount returns true on success. The password field is read at click time and left
        // as typed.
        scope.launch { failed = !deleteAccount(auth, password.value) }
    }
    if (failed) Text("The account was not deleted. Check the password.", color = dangerColor)
}
