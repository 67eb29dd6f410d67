/*
 * Contact, suggestions, terms and app-update sections of the account tab. The send buttons
 * snapshot trimmed field values, clear fields, then launch the submit in a coroutine, so what was
 * typed is sent even though the fields are already empty. The suggestions list reloads through a
 * version counter bumped after each send; terms load once per opening.
 */
package com.example.asnapp.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.UserSuggestion
import com.example.asnapp.ui.theme.LocalAsnPalette
import kotlinx.coroutines.launch

// Contact, suggestions, terms and the app-update link.

@Composable
internal fun ContactSection() {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    Field(name, "Your name")
    Field(email, "Your email")
    Field(message, "Message", singleLine = false)
    AccountButton("Send message") {
        // Values are taken before clearing; only the message is cleared, so name and email stay
        // for the next message.
        val (contactName, contactEmail, contactMessage) = Triple(name.value.trim(), email.value.trim(), message.value.trim())
        message.value = ""
        scope.launch { submitContact(contactName, contactEmail, contactMessage) }
    }
}

/** Suggestions so far, and a new one with title, message and category; the list reloads after. */
@Composable
internal fun SuggestionsSection() {
    val scope = rememberCoroutineScope()
    var suggestions by remember { mutableStateOf<List<UserSuggestion>>(emptyList()) }
    var version by remember { mutableStateOf(0) }
    val title = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    // Reruns when version changes; a failed fetch keeps the list shown so far.
    LaunchedEffect(version) { runCatching { ApiClient.fetchSuggestions() }.onSuccess { suggestions = it } }

    suggestions.forEach { s ->
        ItemRow(s.title, listOfNotNull(s.category, s.status, s.message).joinToString(" · "))
    }
    Field(title, "Title")
    Field(message, "Your suggestion", singleLine = false)
    Field(category, "Category")
    AccountButton("Send suggestion") {
        // All three fields are cleared, and version is bumped only after submitSuggestion returns,
        // so the reload comes after the send.
        val (suggestionTitle, suggestionMessage, suggestionCategory) = Triple(title.value.trim(), message.value.trim(), category.value.trim())
        title.value = ""
        message.value = ""
        category.value = ""
        scope.launch {
            submitSuggestion(suggestionTitle, suggestionMessage, suggestionCategory)
            version++
        }
    }
}

/**
 * Shows the server's terms; null means still loading.
 */
@Composable
internal fun TermsSection() {
    var terms by remember { mutableStateOf<String?>(null) }
    // A failed fetch shows a fixed fallback text instead of staying on "Loading…".
    LaunchedEffect(Unit) { terms = runCatching { ApiClient.fetchTerms() }.getOrDefault("The terms could not be loaded.") }
    Text(terms ?: "Loading…", color = LocalAsnPalette.current.text, fontSize = 14.sp)
}

/** Opens the server's update link outside the app. */
@Composable
internal fun AppUpdateSection(link: String) {
    val uriHandler = LocalUriHandler.current
    Muted("Get the newest version of the app.")
    // AccountScreen offers this section only when the link is non-null.
    AccountButton("Open update link") { uriHandler.openUri(link) }
}
