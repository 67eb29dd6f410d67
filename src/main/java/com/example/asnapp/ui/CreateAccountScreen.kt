/*
 * Collects the new account's credentials, four connector tag lists and age confirmation into
 * remembered Compose state, then hands that state to submitAccount in a coroutine when Create is
 * tapped. The lists map ties each category id to one of the four snapshot lists, so
 * ConnectorTagDialogs edits them in place and the summary lines below each category recompose.
 * Categories start from mobileConnectorCategories(null) and are replaced once AppConfigStore.get()
 * returns. A LaunchedEffect watches the success flag, so completion goes through state rather than
 * a callback from the coroutine.
 */
package com.example.asnapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.data.AppConfigStore
import com.example.asnapp.data.MobileConnectorCategory
import com.example.asnapp.ui.account.ConnectorTagDialogs
import com.example.asnapp.ui.account.Field
import com.example.asnapp.ui.components.mobileConnectorCategories
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor

import kotlinx.coroutines.launch

/**
 * New-account form: credentials, the four connector lists (picked from the server's options or
 * suggested by AI) and the age confirmation. onDone runs once the server created the account.
 */
@Composable
fun CreateAccountScreen(onBack: () -> Unit, onDone: () -> Unit, modifier: Modifier = Modifier) {
    val palette = LocalAsnPalette.current
    // Tied to this composition, so a submit started here is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    // These holders are passed whole to submitAccount rather than as values, so it can write
    // loading, success and error back.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val ageOk = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val success = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // Snapshot lists make in-place clear and addAll from the dialogs trigger recomposition of the
    // "None yet" summaries.
    val skills = remember { mutableStateListOf<String>() }
    val resources = remember { mutableStateListOf<String>() }
    val knowledge = remember { mutableStateListOf<String>() }
    val interests = remember { mutableStateListOf<String>() }
    // Rebuilt on each recomposition but always over the same remembered lists. Its keys must cover
    // every id ConnectorTagDialogs looks up with getValue.
    val lists = mapOf("skills" to skills, "resources" to resources, "knowledge" to knowledge, "interests" to interests)

    // Defaults come from a null config, so the rows show before the config has loaded.
    var categories by remember { mutableStateOf(mobileConnectorCategories(null)) }
    val picking = remember { mutableStateOf<MobileConnectorCategory?>(null) }
    val showAiOptions = remember { mutableStateOf(false) }
    val aiLoading = remember { mutableStateOf(false) }

    // Runs once when the screen enters composition and swaps in the configured categories.
    LaunchedEffect(Unit) { categories = mobileConnectorCategories(AppConfigStore.get()) }
    // Keyed on the flag, so it reruns on each change but calls onDone only when success turns
    // true.
    LaunchedEffect(success.value) { if (success.value) onDone() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(32.dp))
        Text("Create Account", color = palette.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Field(username, "Username")
        Field(password, "Password", secret = true)
        Field(name, "Name")
        Field(email, "Email")

        categories.forEach { category ->
            val selected = lists[category.id] ?: return@forEach
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(category.label, color = palette.text, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    // Setting picking makes ConnectorTagDialogs show that category's tag picker.
                    TextButton(onClick = { picking.value = category }) {
                        Text("Choose ${category.label}", color = palette.accent)
                    }
                }
                Text(
                    selected.joinToString(", ").ifEmpty { "None yet" },
                    color = palette.mutedText,
                    fontSize = 13.sp
                )
            }
        }
        // Disabled while aiLoading is true, so a second AI request can't be started from here
        // while one runs.
        TextButton(onClick = { showAiOptions.value = true }, enabled = !aiLoading.value) {
            Text(if (aiLoading.value) "Getting suggestions..." else "AI Suggestions", color = palette.accent)
        }

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // ageOk is not part of canSubmit; it is only passed on to submitAccount with the rest.
            Checkbox(checked = ageOk.value, onCheckedChange = { ageOk.value = it })
            Text("I confirm I am old enough to join", color = palette.text)
        }
        if (error.value.isNotEmpty()) {
            Text(error.value, color = dangerColor, textAlign = TextAlign.Center)
        }
        // Whitespace-only input counts as blank, and a pending submit disables the button.
        val canSubmit = username.value.isNotBlank() && password.value.isNotBlank() &&
            name.value.isNotBlank() && email.value.isNotBlank() && !loading.value
        // loading turns true before the coroutine starts, so the button disables at once and a
        // double tap can't send twice; error is cleared so an old message disappears.
        Button(
            onClick = {
                loading.value = true
                error.value = ""
                scope.launch {
                    submitAccount(
                        skills, resources, knowledge, interests,
                        username, password, name, email, ageOk, loading, success, error
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = canSubmit,
            colors = ButtonDefaults.buttonColors(containerColor = palette.accent)
        ) {
            if (loading.value) {
                CircularProgressIndicator(modifier = Modifier.height(22.dp), color = Color.White)
            } else {
                Text("Create", fontWeight = FontWeight.SemiBold)
            }
        }
        TextButton(onClick = onBack) { Text("Back to Sign In", color = palette.accent) }
        Spacer(Modifier.height(24.dp))
    }

    // fetch is passed as a function reference; ConnectorTagDialogs calls it with the AI options
    // and the states it must fill.
    ConnectorTagDialogs(lists = lists, picking = picking, aiOptions = showAiOptions, aiLoading = aiLoading, fetch = ::fetchAiSuggestions)
}
