/*
 * Holds the two group dialogs shown from the groups screen and the shared shell they run in. Each
 * form keeps its field values in remembered state and passes GroupFormDialog a canSubmit flag and
 * a suspend submit block. The shell runs that block in its own coroutine, so if an ApiClient call
 * throws, onCreated or onSignedIn is never reached and the error's message appears in the dialog.
 * Closing on success is left to those callbacks.
 */
package com.example.asnapp.ui.groups

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupRegion
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor
import kotlinx.coroutines.launch

/** Creates a public group, or a private one with a password, in a region from the server's list. */
@Composable
internal fun CreateGroupDialog(
    regions: List<GroupRegion>,
    onDismiss: () -> Unit,
    onCreated: suspend (name: String, isPrivate: Boolean) -> Unit,
) {
    val palette = LocalAsnPalette.current
    // Name, description and password are plain remembered strings, kept for as long as the dialog
    // stays in composition.
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // Keyed on regions, so a new region list resets the choice to its first name. With regions
    // North and South the default is North, and with no regions it is an empty string.
    var region by remember(regions) { mutableStateOf(regions.firstOrNull()?.name.orEmpty()) }
    var isPrivate by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }
    GroupFormDialog(
        title = "Create Group",
        confirmLabel = "Create",
        canSubmit = name.isNotBlank() && (!isPrivate || password.isNotBlank()),
        onDismiss = onDismiss,
        submit = {
            if (isPrivate) {
                // Name and description are trimmed, but the password is sent exactly as typed.
                ApiClient.createPrivateGroup(name.trim(), description.trim(), password, region)
            } else {
                ApiClient.createGroup(name.trim(), description.trim(), region)
            }
            onCreated(name.trim(), isPrivate)
        }
    ) {
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Group name") }, singleLine = true)
        OutlinedTextField(value = description, onValueChange = { description = it }, label = { Text("Description") })
        Text("Region", color = palette.mutedText, fontSize = 12.sp)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            regions.forEach { item ->
                val selected = region == item.name
                // Each region is shown as a pill. The selected one is filled with the accent
                // colour and has white text, and the others get a faint accent tint. Tapping a
                // pill selects it by name.
                Text(
                    item.name,
                    modifier = Modifier
                        .background(
                            if (selected) palette.accent else palette.accent.copy(alpha = 0.1f),
                            RoundedCornerShape(100.dp)
                        )
                        .clickable { region = item.name }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = if (selected) Color.White else palette.accent,
                    fontSize = 12.sp
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Switch(checked = isPrivate, onCheckedChange = { isPrivate = it })
            Text("Private group", color = palette.text)
        }
        // Switching private off hides the field but keeps its text; canSubmit and the public
        // create call both ignore that text.
        if (isPrivate) PasswordField(password) { password = it }
    }
}

/** Signs in to a private group by name and password. */
@Composable
internal fun PrivateGroupSignInDialog(onDismiss: () -> Unit, onSignedIn: suspend (name: String) -> Unit) {
    var name by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // onSignedIn runs only after signInToPrivateGroup returns without throwing. The name is
    // trimmed, but the password is sent untrimmed.
    GroupFormDialog(
        title = "Private Group Sign In",
        confirmLabel = "Sign In",
        canSubmit = name.isNotBlank() && password.isNotBlank(),
        onDismiss = onDismiss,
        submit = {
            ApiClient.signInToPrivateGroup(name.trim(), password)
            onSignedIn(name.trim())
        }
    ) {
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Group name") }, singleLine = true)
        PasswordField(password) { password = it }
    }
}

// The group password field, hidden as it is typed.
@Composable
private fun PasswordField(value: String, onValueChange: (String) -> Unit) {
    // A single-line field with masked input, whose value is owned by the caller.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text("Group password") },
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true
    )
}

/**
 * Runs submit on confirm; a failure keeps the dialog open and shows the server's message, e.g. a
 * name already taken or a wrong password. The caller closes it on success.
 */
@Composable
private fun GroupFormDialog(
    title: String,
    confirmLabel: String,
    canSubmit: Boolean,
    onDismiss: () -> Unit,
    submit: suspend () -> Unit,
    fields: @Composable ColumnScope.() -> Unit,
) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    // busy disables the confirm button while submit runs, so one click cannot start two requests.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        // Any throwable from submit is caught here, and one with no message shows
                        // "Request failed.".
                        runCatching { submit() }.onFailure { error = it.message ?: "Request failed." }
                        // busy is reset after success as well as failure, so the button is enabled
                        // again if the caller keeps the dialog open.
                        busy = false
                    }
                },
                enabled = canSubmit && !busy
            ) { Text(confirmLabel, color = palette.accent) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                fields()
                // The error sits below the fields and is cleared when confirm is pressed again.
                error?.let { Text(it, color = dangerColor) }
            }
        }
    )
}
