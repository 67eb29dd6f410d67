/*
 * Sends the edited account fields and the four tag lists to the server, and reports the outcome
 * through saveMsgState. Text fields are trimmed before they are sent. On success the auth view
 * model reloads the profile. On failure the exception's message is shown.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient

internal class SaveAccountTask(
    private val auth: AuthViewModel,
    private val currentPassword: String,
    private val skills: SnapshotStateList<String>,
    private val resources: SnapshotStateList<String>,
    private val knowledge: SnapshotStateList<String>,
    private val interests: SnapshotStateList<String>,
    private val usernameState: MutableState<String>,
    private val nameState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val saveMsgState: MutableState<String?>
) {
    suspend fun run() {
        // toList copies each snapshot list, so the request gets a fixed list rather than the live
        // state.
        val result = runCatching {
            ApiClient.updateAccount(
                username = usernameState.value.trim(),
                name = nameState.value.trim(),
                email = emailState.value.trim(),
                currentPassword = currentPassword,
                skills = skills.toList(),
                resources = resources.toList(),
                knowledge = knowledge.toList(),
                interests = interests.toList()
            )
        }
        if (result.isSuccess) {
            saveMsgState.value = "Saved."
            auth.refreshProfile()
        } else {
            // The message may itself be null, which clears saveMsgState.
            saveMsgState.value = result.exceptionOrNull()?.message
        }
    }
}
